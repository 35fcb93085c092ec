/*
 * Once track info arrives for the stored AudioItem, removes dialog 3, fills the activity's
 * trackInfo fields from the item and the result, and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042499_1a6fb8df14$16
		implements InfoCallback {
	final Shoutcastradio_1578042499_1a6fb8df14 this$0;
	final /* synthetic */ AudioItem item;
	Shoutcastradio_1578042499_1a6fb8df14$16(Shoutcastradio_1578042499_1a6fb8df14 activity, AudioItem audioItem) {
		this.this$0 = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		this$0.removeDialog(3);
		Shoutcastradio_1578042499_1a6fb8df14.access$5200(this$0);
		this$0.trackInfoTitle = this.item.title;
		// A null result still opens the dialog, with artist, album and year set to empty strings
		// so no values from an earlier track remain.
		if (result != null) {
			this$0.trackInfoArtist = result.artist;
			this$0.trackInfoAlbum = result.album;
			this$0.trackInfoYear = result.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = this.item.description;
		Shoutcastradio_1578042499_1a6fb8df14.access$5000(this$0);
		this$0.showingTrackInfo = true;
		Shoutcastradio_1578042499_1a6fb8df14.access$5400(this$0);
		this$0.showDialog(2);
	}
}
