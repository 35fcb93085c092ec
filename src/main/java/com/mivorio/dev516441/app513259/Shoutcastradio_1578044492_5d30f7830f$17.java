/*
 * Runnable that, when run, closes dialog 3, drops the activity's pending track-info callback and
 * dialog, fills its info fields with the track's title and description, then shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

/**
 * This task displays a (blank) track info dialog for an audio item
 * when no tag info is available.
 */
final class AudioItemInfoTimeoutTask implements Runnable {
    final private Shoutcastradio_1578044492_5d30f7830f activity;
    final private AudioItem track;
    
    AudioItemInfoTimeoutTask(final Shoutcastradio_1578044492_5d30f7830f activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }
    
    @Override
    public void run() {
        activity.removeDialog(3);
        activity.removeTrackInfoCallback();
        activity.removeTrackInfoDialog();
        activity.infoTitle = track.title;
        // Tag fields are set to empty strings, replacing any values left from an earlier track.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoShoutcast = "";
        activity.infoDescription = track.description;
        activity.setShowInfoButtonVisibility();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
