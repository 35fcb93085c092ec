/*
 * Shows the track info dialog for one audio item without fetched details: it removes dialog 3,
 * restarts the updater, takes title and description from the item, blanks artist, album, year and
 * the Shoutcast field, then shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022008_be337a6e68$17 implements Runnable {
    final Shoutcastradio_1578022008_be337a6e68 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578022008_be337a6e68$17(Shoutcastradio_1578022008_be337a6e68 activity, AudioItem item) {
        super();
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.shutdownTrackInfo();
        // Here the updater starts before the info fields are filled.
        this.this$0.startTrackInfoUpdater();
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoShoutcast = "";
        this.this$0.infoDescription = this.val$item.description;
        this.this$0.clearTrackStats();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
