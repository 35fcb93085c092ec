/*
 * Handles track info fetched for one AudioItem: it removes dialog 3, fills the activity's track
 * fields from the item and the result, and then shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578019164_237d4073d3$16 implements InfoListener
{
    final Shoutcastradio_1578019164_237d4073d3 this$0;
    final AudioItem val$item;
    
    Shoutcastradio_1578019164_237d4073d3$16(Shoutcastradio_1578019164_237d4073d3 activity,
    AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
        
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578019164_237d4073d3.access$5200(this.this$0);
        this.this$0.itemTitle = this.val$item.title;
        // A null result still shows the dialog, with title, album and year blank; the item's own
        // title and description are filled in either way.
        if (trackInfo != null) {
            this.this$0.trackInfoTitle = trackInfo.title;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoTitle = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The Shoutcast field is cleared in both cases, so text from an earlier item is not shown
        // with this one.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.itemDescription = this.val$item.description;
        Shoutcastradio_1578019164_237d4073d3.access$5000(this.this$0);
        // showingTrackInfo is set before dialog 2 is shown.
        this.this$0.showingTrackInfo = true;
        Shoutcastradio_1578019164_237d4073d3.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}
