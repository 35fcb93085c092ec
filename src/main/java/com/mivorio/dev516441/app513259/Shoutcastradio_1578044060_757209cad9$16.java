/*
 * Fills the activity's track info fields from a finished lookup and opens dialog 2 to show them.
 */
package com.mivorio.dev516441.app513259;

// Shows the track info dialog once the track info lookup has finished.
final class TrackInfoListener implements InfoCallback {
    final Shoutcastradio_1578044060_757209cad9 activity;
    final AudioItem item;

    TrackInfoListener(Shoutcastradio_1578044060_757209cad9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfoReceived(TrackInfo trackInfo) {

        // Dialog 3 is removed and the lookup stopped first; the fields are then all set before
        // showDialog(2) runs.
        activity.removeDialog(3);

        activity.stopTrackInfoLookup();
        activity.trackInfoTitle = item.title;
        // A null result leaves artist, album and year as empty strings rather than keeping values
        // from an earlier track.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is cleared whatever the lookup returned.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        activity.setUpEqualizer();
        activity.showingTrackInfo = true;
        activity.removeTrackInfoDialog();
        activity.showDialog(2);
    }
}
