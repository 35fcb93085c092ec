/*
 * Runnable that opens the same track-info dialog as the lookup callback but without any lookup
 * data: it removes dialog 3, calls access$5200 and access$5400, takes title and description from
 * the item, blanks artist, album, year and shoutcast, then sets showingTrackInfo and shows dialog
 * 2. Unlike the callback, access$5400 runs here before the fields are filled.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022341_06d7619fe6$17
implements Runnable {
    final Shoutcastradio_1578022341_06d7619fe6 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578022341_06d7619fe6$17(Shoutcastradio_1578022341_06d7619fe6 shoutcastradio_1578022341_06d7619fe6, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1578022341_06d7619fe6;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578022341_06d7619fe6.access$5200(this.this$0);
        Shoutcastradio_1578022341_06d7619fe6.access$5400(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1578022341_06d7619fe6.access$5000(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
