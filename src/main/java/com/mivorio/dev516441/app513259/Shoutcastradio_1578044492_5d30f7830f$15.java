package com.mivorio.dev516441.app513259;

/**
 * Listener for stream info of a specific audio item.
 */
final class TrackListener implements StreamInfoTask.TrackListener {
    final private Shoutcastradio_1578044492_5d30f7830f activity;
    final private AudioItem track;

    TrackListener(final Shoutcastradio_1578044492_5d30f7830f activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public void onStatsLoaded(final ShoutcastStats trackInfo) {
        // we got the updated track; set track properties
        activity.showTrackInfo(track, trackInfo);
    }

    @Override
    public void onError(String result, int error) {
        // keep the raw response for error codes -3 and -1
        if(error == -3 || error == -1) {
            activity.lastBadHtml = result;
        }
    }
}
