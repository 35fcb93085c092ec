/*
 * Runnable that shows track info for one AudioItem without any looked-up details: it closes dialog
 * 3, clears the owner's fields, refills them from the item, updates the now-playing view and opens
 * dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578014759_49d7dc2b9d$17 implements Runnable
{
	final Shoutcastradio_1578014759_49d7dc2b9d this$0;
	final AudioItem item;
	
	Shoutcastradio_1578014759_49d7dc2b9d$17(final Shoutcastradio_1578014759_49d7dc2b9d this$0, final AudioItem item) {
		super();
		this.this$0 = this$0;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Shoutcastradio_1578014759_49d7dc2b9d.clearTrackInfo(this.this$0);
		// The fields keep only the item's title and description.
		this.this$0.trackInfoTitle = this.item.title;
		// These steps match the InfoCallback given a null result, so both paths leave the same
		// empty fields.
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.item.description;
		Shoutcastradio_1578014759_49d7dc2b9d.updateNowPlayingUi(this.this$0);
		this.this$0.showingTrackInfo = true;
		Shoutcastradio_1578014759_49d7dc2b9d.refreshTrackInfo(this.this$0);
		this.this$0.showDialog(2);
	}
}
