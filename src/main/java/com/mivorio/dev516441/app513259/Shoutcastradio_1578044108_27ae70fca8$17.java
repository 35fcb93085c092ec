/*
 * Runnable that shows dialog 2 for one AudioItem with only its title and description, blanking
 * artist, album, year and shoutcast fields after removing dialog 3. Unlike the track-info
 * callback, it calls access$5400 before the fields are filled rather than after showingTrackInfo
 * is set.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044108_27ae70fca8$17 implements Runnable {
    final Shoutcastradio_1578044108_27ae70fca8 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578044108_27ae70fca8$17(Shoutcastradio_1578044108_27ae70fca8 outer, AudioItem item) {
        this.this$0 = outer;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578044108_27ae70fca8.access$5200(this.this$0);
        Shoutcastradio_1578044108_27ae70fca8.access$5400(this.this$0);
        this.this$0.trackInfoTitle = val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1578044108_27ae70fca8.access$5000(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
