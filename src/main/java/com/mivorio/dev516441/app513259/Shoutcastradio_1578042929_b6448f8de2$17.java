/*
 * Fills the owner's info fields for one station item with its title and image only, blanks every
 * track field, closes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

 final class Shoutcastradio_1578042929_b6448f8de2$17 implements Runnable {
    
    final AudioItem val$item;
    final Shoutcastradio_1578042929_b6448f8de2 this$0;
    
    Shoutcastradio_1578042929_b6448f8de2$17(final Shoutcastradio_1578042929_b6448f8de2 this$0, final AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void run() {
    	this.this$0.removeDialog(3);
    	Shoutcastradio_1578042929_b6448f8de2.access$5200(this$0);
    	Shoutcastradio_1578042929_b6448f8de2.access$5400(this$0);
        // Every field is set before access$5000 and showDialog run, so they see this item's values
        // and no leftover values.
        this$0.infoStationName = val$item.title;
        this$0.infoArtist = "";
        this$0.infoTitle = "";
        this$0.infoAlbum = "";
        this$0.infoDetails = "";
        this$0.infoImageUrl = this.val$item.imageUrl;
        Shoutcastradio_1578042929_b6448f8de2.access$5000(this$0);
        this$0.showTrackInfo = true;
        this$0.showDialog(2);
    }
}
