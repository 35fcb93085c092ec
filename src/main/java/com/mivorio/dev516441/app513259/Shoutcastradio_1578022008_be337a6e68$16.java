/*
 * Callback that opens the track info dialog for one audio item once track details arrive. It
 * removes dialog 3, stops the earlier track info work, fills the activity's info fields from the
 * item and the returned info, then starts the updater and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022008_be337a6e68$16 implements InfoCallback {
    final Shoutcastradio_1578022008_be337a6e68 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578022008_be337a6e68$16(Shoutcastradio_1578022008_be337a6e68 activity, AudioItem item) {
        super();
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.this$0.removeDialog(3);
        this.this$0.shutdownTrackInfo();
        this.this$0.infoTitle = this.val$item.title;
        // A null info leaves artist, album and year as empty strings, not null.
        if (info != null) {
            this.this$0.infoArtist = info.artist;
            this.this$0.infoAlbum = info.album;
            this.this$0.infoYear = info.year;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }

        this.this$0.infoShoutcast = "";
        this.this$0.infoDescription = this.val$item.description;
        this.this$0.clearTrackStats();
        this.this$0.showingTrackInfo = true;
        this.this$0.startTrackInfoUpdater();
        this.this$0.showDialog(2);
    }
}
