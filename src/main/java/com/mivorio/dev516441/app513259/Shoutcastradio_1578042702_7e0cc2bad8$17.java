/*
 * Runnable that fills the owner's trackInfo fields from one AudioItem alone, leaving artist,
 * album, year and shoutcast empty, then shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042702_7e0cc2bad8$17 implements Runnable {
    final AudioItem val$item;

    Shoutcastradio_1578042702_7e0cc2bad8$17(Shoutcastradio_1578042702_7e0cc2bad8 mainactivity, AudioItem audioitem) {
        this.this$0 = mainactivity;
        this.val$item = audioitem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578042702_7e0cc2bad8.access$5200(this.this$0);
        // Here access$5400 runs before the fields are set and before trackInfoShown is true, which
        // is the reverse of the order in $16.
        Shoutcastradio_1578042702_7e0cc2bad8.access$5400(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1578042702_7e0cc2bad8.access$5000(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }

    final Shoutcastradio_1578042702_7e0cc2bad8 this$0;

}
