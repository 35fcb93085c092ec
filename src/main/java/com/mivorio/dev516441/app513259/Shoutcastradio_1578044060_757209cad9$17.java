/*
 * Runs the same steps as the lookup listener but with no lookup data: it closes dialog 3, stops
 * any lookup and opens dialog 2.
 */
package com.mivorio.dev516441.app513259;

// Shows the track info dialog with only the audio item's own title and description.
final class ShowTrackInfoTask implements Runnable {
    final Shoutcastradio_1578044060_757209cad9 activity;
    final AudioItem item;

    ShowTrackInfoTask(Shoutcastradio_1578044060_757209cad9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {

        activity.removeDialog(3);

        activity.stopTrackInfoLookup();
        activity.removeTrackInfoDialog();
        activity.trackInfoTitle = item.title;
        // Artist, album, year and shoutcast are set to empty strings so nothing from an earlier
        // track is shown.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        activity.setUpEqualizer();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
