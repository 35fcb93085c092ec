/*
 * Shows dialog 2 for the stored AudioItem using only its title and description, after removing
 * dialog 3.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042499_1a6fb8df14$17
		implements Runnable {
	final Shoutcastradio_1578042499_1a6fb8df14 this$0;
	final /* synthetic */ AudioItem item;
	Shoutcastradio_1578042499_1a6fb8df14$17(Shoutcastradio_1578042499_1a6fb8df14 activity, AudioItem audioItem) {
		this.this$0 = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Shoutcastradio_1578042499_1a6fb8df14.access$5200(this$0);
		Shoutcastradio_1578042499_1a6fb8df14.access$5400(this$0);
		this$0.trackInfoTitle = this.item.title;
		// Artist, album, year and the shoutcast field are blanked so the dialog shows no values
		// left from an earlier track.
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = this.item.description;
		Shoutcastradio_1578042499_1a6fb8df14.access$5000(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
