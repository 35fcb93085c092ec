/*
 * Shows track info for one AudioItem without fetched details. It removes dialog 3, fills the
 * owner's trackInfo fields with the item's title and description, blanks the others, then calls
 * playHopper, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022820_56642faf78$17 implements Runnable {
    final Shoutcastradio_1578022820_56642faf78 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578022820_56642faf78$17(Shoutcastradio_1578022820_56642faf78 shoutcastradio_1578022820_56642faf78, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1578022820_56642faf78;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578022820_56642faf78.access$5200(this.this$0);
        // Unlike the InfoCallback path, access$5400 runs here before the fields are filled.
        Shoutcastradio_1578022820_56642faf78.access$5400(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.playHopper();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
