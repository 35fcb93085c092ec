/*
 * Shows the track info dialog for the stored item with only its title and description filled in,
 * after clearing the artist, album, year and Shoutcast fields. The steps are the same as the null
 * trackInfo path in the $16 callback, packaged here as a Runnable.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021462_bc189c2992$17 implements Runnable {
    final Shoutcastradio_1578021462_bc189c2992 activity;
    final AudioItem item;

    Shoutcastradio_1578021462_bc189c2992$17(Shoutcastradio_1578021462_bc189c2992 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }
}
