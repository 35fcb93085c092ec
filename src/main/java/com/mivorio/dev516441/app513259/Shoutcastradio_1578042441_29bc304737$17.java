/*
 * Fills the owner's track info for one audio item from the item alone, setting title and
 * description and blanking artist, album, year and Shoutcast, then closes dialog 3 and opens
 * dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042441_29bc304737$17 implements Runnable {
    final /* synthetic */ AudioItem audioItem;
    final /* synthetic */ Shoutcastradio_1578042441_29bc304737 this$0;

    Shoutcastradio_1578042441_29bc304737$17(Shoutcastradio_1578042441_29bc304737 shoutcastradio_1578042441_29bc304737, AudioItem audioitem) {
        this$0 = shoutcastradio_1578042441_29bc304737;
        audioItem = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Shoutcastradio_1578042441_29bc304737.access$5200(this$0);
        // Here access$5400 runs before the fields are assigned, whereas the InfoCallback handler
        // runs it after showingTrackInfo is set.
        Shoutcastradio_1578042441_29bc304737.access$5400(this$0);
        this$0.trackInfoTitle = audioItem.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioItem.description;
        Shoutcastradio_1578042441_29bc304737.access$5000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
