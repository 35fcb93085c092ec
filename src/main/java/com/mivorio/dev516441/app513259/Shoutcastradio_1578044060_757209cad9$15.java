/*
 * Hands stream info results back to the activity that created it, together with the item they
 * belong to.
 */
package com.mivorio.dev516441.app513259;

// Shows the track info read from the stream and remembers bad stream responses.
final class TrackStreamListener implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1578044060_757209cad9 activity;
    final AudioItem item;

    TrackStreamListener(Shoutcastradio_1578044060_757209cad9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onStatsReceived(ShoutcastStats trackInfo) {
        activity.showTrackInfo(item, trackInfo);
    }

    @Override
    public void onBadResponse(String shoutcastTrackStreamHtmlBad, int udc) {
        // Only codes -3 and -1 store the raw response; any other code leaves lastBadHtml
        // unchanged.
        if ((udc == -3) ||
                (udc == -1)) {
            activity.lastBadHtml = shoutcastTrackStreamHtmlBad;
        }
    }
}
