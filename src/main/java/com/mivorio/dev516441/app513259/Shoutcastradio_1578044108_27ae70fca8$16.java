/*
 * Track-info callback for one AudioItem that removes dialog 3, calls access$5200, fills the outer
 * trackInfo fields and shows dialog 2. Title and description come from the item. Artist, album and
 * year come from the response, or are blank when the response is null, and trackInfoShoutcast is
 * always cleared.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044108_27ae70fca8$16 implements InfoCallback {
    final Shoutcastradio_1578044108_27ae70fca8 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578044108_27ae70fca8$16(Shoutcastradio_1578044108_27ae70fca8 outer, AudioItem item) {
        this.this$0 = outer;
        this.val$item = item;
    }

    @Override
    public final void trackInfoResponse(TrackInfo trackinfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578044108_27ae70fca8.access$5200(this.this$0);
        this.this$0.trackInfoTitle = val$item.title;
        // A null response still shows the dialog, only with empty artist, album and year.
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
        this.this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1578044108_27ae70fca8.access$5000(this.this$0);
        this.this$0.showingTrackInfo = true;
        Shoutcastradio_1578044108_27ae70fca8.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}
