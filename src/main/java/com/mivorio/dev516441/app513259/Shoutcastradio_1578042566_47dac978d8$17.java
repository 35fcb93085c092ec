/*
 * Shows track info for one item using only its title and description, clearing artist, album, year
 * and shoutcast to empty strings. It follows the lookup callback's steps, except that access$5400
 * runs before the fields are filled rather than after.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042566_47dac978d8$17 implements Runnable {
    final Shoutcastradio_1578042566_47dac978d8 outer;
    final AudioItem item;

    Shoutcastradio_1578042566_47dac978d8$17(Shoutcastradio_1578042566_47dac978d8 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Shoutcastradio_1578042566_47dac978d8.access$5200(this.outer);
        Shoutcastradio_1578042566_47dac978d8.access$5400(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Shoutcastradio_1578042566_47dac978d8.access$5000(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
