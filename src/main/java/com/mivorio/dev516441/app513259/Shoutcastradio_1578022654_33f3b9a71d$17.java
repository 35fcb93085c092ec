/*
 * Fills the activity's track-info fields from the captured item alone, with no lookup data. It
 * removes dialog 3, calls access$5200 and access$5400, and then sets the title and description
 * from the item. Artist, album, year and trackInfoShoutcast are left blank; it then calls
 * access$5000, sets showingTrackInfo and shows dialog 2. Unlike the InfoCallback path, access$5400
 * runs here before the fields are filled.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022654_33f3b9a71d$17 implements Runnable {
    final /* synthetic */ Shoutcastradio_1578022654_33f3b9a71d this$0;
    final /* synthetic */ AudioItem val$item;
    
     Shoutcastradio_1578022654_33f3b9a71d$17(final Shoutcastradio_1578022654_33f3b9a71d activity,
    		final AudioItem val$item) {
        this.this$0 = activity;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Shoutcastradio_1578022654_33f3b9a71d.access$5200(this$0);
        Shoutcastradio_1578022654_33f3b9a71d.access$5400(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1578022654_33f3b9a71d.access$5000(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
