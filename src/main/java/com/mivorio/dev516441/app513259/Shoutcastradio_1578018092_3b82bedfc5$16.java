/*
 * Fills the outer screen's track-info fields once track info for an item arrives, then removes
 * dialog 3 and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018092_3b82bedfc5$16 implements InfoCallback {
    final Shoutcastradio_1578018092_3b82bedfc5 outer;
    final AudioItem item;

    Shoutcastradio_1578018092_3b82bedfc5$16(Shoutcastradio_1578018092_3b82bedfc5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Shoutcastradio_1578018092_3b82bedfc5.resetTrackState(this.outer);
        this.outer.trackInfoTitle = item.title;
        // A null trackInfo still opens the dialog, with artist, album and year set to empty
        // strings so values from an earlier track don't linger.
        if(trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }

        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = item.description;
        // Fields must be set before the refresh, and showingTrackInfo before updateTrackViews, or
        // the views would show the previous state.
        Shoutcastradio_1578018092_3b82bedfc5.refreshTrackFields(this.outer);
        this.outer.showingTrackInfo = true;
        Shoutcastradio_1578018092_3b82bedfc5.updateTrackViews(this.outer);
        this.outer.showDialog(2);
    }
}
