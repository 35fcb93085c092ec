package com.mivorio.dev516441.app513259;

/**
 * This listener displays the track info dialog once the tag info of an
 * audio item is available.
 */
final class AudioItemTagListener implements InfoCallback {
    final private Shoutcastradio_1578044492_5d30f7830f activity;
    final private AudioItem track;
    
    AudioItemTagListener(final Shoutcastradio_1578044492_5d30f7830f activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        // we got the updated track; set track properties
        activity.removeDialog(3);
        activity.removeTrackInfoCallback();
        activity.infoTitle = track.title;
        // A null trackInfo still shows the dialog, with empty artist, album and year.
        if(trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoYear = trackInfo.year;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoShoutcast = "";
        activity.infoDescription = track.description;
        activity.setShowInfoButtonVisibility();
        activity.showingTrackInfo = true;
        activity.removeTrackInfoDialog();
        activity.showDialog(2);
    }
}
