/*
 * Callback that fills the activity's info fields for an audio item and then shows dialog 2. Title
 * and description always come from the item, and the comment is always cleared.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578017159_043eba5916$16 implements InfoCallback {
    final Shoutcastradio_1578017159_043eba5916 outer;
    final AudioItem item;

    Shoutcastradio_1578017159_043eba5916$16(Shoutcastradio_1578017159_043eba5916 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(3);
        Shoutcastradio_1578017159_043eba5916.access$5200(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null info leaves artist, album and genre as empty strings rather than null.
        if (info != null) {
            this.outer.infoArtist = info.artist;
            this.outer.infoAlbum = info.album;
            this.outer.infoGenre = info.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }

        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        Shoutcastradio_1578017159_043eba5916.access$5000(this.outer);
        this.outer.showingTrackInfo = true;
        Shoutcastradio_1578017159_043eba5916.access$5400(this.outer);
        this.outer.showDialog(2);
    }
}
