/*
 * A Runnable for one AudioItem that removes dialog 3 and shows dialog 2 with only the item's title
 * and description, leaving every track-info field blank.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578019164_237d4073d3$17 implements Runnable
{
    final Shoutcastradio_1578019164_237d4073d3 this$0;
    final AudioItem val$item;
    
    Shoutcastradio_1578019164_237d4073d3$17(Shoutcastradio_1578019164_237d4073d3 activity,
    AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
        
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578019164_237d4073d3.access$5200(this.this$0);
        // Unlike the track-info listener for an item, this calls access$5400 before the fields are
        // set, not after showingTrackInfo is set.
        Shoutcastradio_1578019164_237d4073d3.access$5400(this.this$0);
        this.this$0.itemTitle = this.val$item.title;
        this.this$0.trackInfoTitle = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.itemDescription = this.val$item.description;
        Shoutcastradio_1578019164_237d4073d3.access$5000(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
