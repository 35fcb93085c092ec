/*
 * Runnable tied to one AudioItem that runs the same display steps as the info callback but without
 * stream info: title and description come from the item, artist, album, year and shoutcast are
 * empty, then dialog 3 is removed and dialog 2 shown.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044779_853af667cc$17 implements java.lang.Runnable {
    final Shoutcastradio_1578044779_853af667cc this$0;
    final AudioItem val$item;

    Shoutcastradio_1578044779_853af667cc$17(Shoutcastradio_1578044779_853af667cc shoutcastradio_1578044779_853af667cc, AudioItem item) {
        this$0 = shoutcastradio_1578044779_853af667cc;
        val$item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.refreshTrackInfoViews();
        this$0.showingTrackInfo = true;
        this$0.prepareTrackInfo();
        this$0.showDialog(2);
    }
}
