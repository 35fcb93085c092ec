/*
 * Receives track info for one AudioItem and fills the owner's trackInfo fields for display. The
 * title and description come from the item, while artist, album and year come from the result, and
 * the Shoutcast field is always cleared. It then removes dialog 3, calls playHopper, sets
 * showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022820_56642faf78$16 implements InfoCallback {
    final Shoutcastradio_1578022820_56642faf78 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578022820_56642faf78$16(Shoutcastradio_1578022820_56642faf78 shoutcastradio_1578022820_56642faf78, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1578022820_56642faf78;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578022820_56642faf78.access$5200(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null result still reaches the dialog, with artist, album and year left blank.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.playHopper();
        this.this$0.showingTrackInfo = true;
        Shoutcastradio_1578022820_56642faf78.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}
