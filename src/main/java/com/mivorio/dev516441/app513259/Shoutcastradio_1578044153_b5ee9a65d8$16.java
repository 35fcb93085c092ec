/*
 * Handles a track info result for one AudioItem: it removes dialog 3, fills the outer class's info
 * fields from the result and the item, calls access$5000, sets infoReady, calls access$5400 and
 * shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044153_b5ee9a65d8$16 implements InfoCallback {

	Shoutcastradio_1578044153_b5ee9a65d8$16(Shoutcastradio_1578044153_b5ee9a65d8 this$0,
			AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	final Shoutcastradio_1578044153_b5ee9a65d8 this$0;

	final AudioItem audioItem;

	@Override
	public final void onInfoReceived(TrackInfo trackInfo) {
		this$0.removeDialog(3);

		Shoutcastradio_1578044153_b5ee9a65d8.access$5200(this$0);
		this$0.infoName = audioItem.name;

		// A null result sets artist, album and track to empty strings, so values from an earlier
		// item are not kept.
		if (trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoTrack = trackInfo.track;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoTrack = "";
		}
		this$0.infoTitle = "";

		this$0.infoDescription = audioItem.description;
		Shoutcastradio_1578044153_b5ee9a65d8.access$5000(this$0);
		 
		this$0.infoReady = true;

		Shoutcastradio_1578044153_b5ee9a65d8.access$5400(this$0);

		this$0.showDialog(2);
	}
	
}
