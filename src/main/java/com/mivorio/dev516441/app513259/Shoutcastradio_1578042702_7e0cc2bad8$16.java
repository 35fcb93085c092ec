/*
 * InfoCallback bound to one AudioItem. When track info arrives, it fills the owner's trackInfo
 * fields and then shows dialog 2 in place of dialog 3.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042702_7e0cc2bad8$16 implements InfoCallback {
    final AudioItem val$item;

    Shoutcastradio_1578042702_7e0cc2bad8$16(Shoutcastradio_1578042702_7e0cc2bad8 mainactivity, AudioItem audioitem) {
        this.this$0 = mainactivity;
        this.val$item = audioitem;
    }

    @Override
    public final void trackInfo(TrackInfo trackinfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578042702_7e0cc2bad8.access$5200(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null TrackInfo blanks artist, album and year, so no value from an earlier item
        // survives. Title and description always come from the item.
        if (trackinfo != null) {
            this.this$0.trackInfoArtist = trackinfo.artist;
            this.this$0.trackInfoAlbum = trackinfo.album;
            this.this$0.trackInfoYear = trackinfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1578042702_7e0cc2bad8.access$5000(this.this$0);
        // trackInfoShown becomes true before access$5400 and showDialog run.
        this.this$0.trackInfoShown = true;
        Shoutcastradio_1578042702_7e0cc2bad8.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }

    final Shoutcastradio_1578042702_7e0cc2bad8 this$0;

}
