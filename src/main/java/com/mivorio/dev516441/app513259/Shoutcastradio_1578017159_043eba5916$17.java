/*
 * Runnable that shows dialog 2 with only the item's title and description. It first removes dialog
 * 3, runs the activity's access$5200 and access$5400 helpers, and then sets artist, album, genre
 * and comment to empty strings.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578017159_043eba5916$17 implements Runnable {
    final Shoutcastradio_1578017159_043eba5916 outer;
    final AudioItem item;

    Shoutcastradio_1578017159_043eba5916$17(Shoutcastradio_1578017159_043eba5916 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Shoutcastradio_1578017159_043eba5916.access$5200(this.outer);
        Shoutcastradio_1578017159_043eba5916.access$5400(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Shoutcastradio_1578017159_043eba5916.access$5000(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
