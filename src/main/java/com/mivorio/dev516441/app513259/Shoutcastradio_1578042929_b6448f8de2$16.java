/*
 * Fills the owner's info fields for one station item from the received track info, then closes
 * dialog 3 and shows dialog 2 with the new values.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042929_b6448f8de2$16 implements InfoCallback {

	final AudioItem val$item;
	final Shoutcastradio_1578042929_b6448f8de2 this$0;

	Shoutcastradio_1578042929_b6448f8de2$16(final Shoutcastradio_1578042929_b6448f8de2 arg1, final AudioItem item) {
		this.this$0 = arg1;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Shoutcastradio_1578042929_b6448f8de2.access$5200(this$0);
		this$0.infoStationName = val$item.title;
		// Without track info, artist, title and album are set to empty strings so nothing from an
		// earlier item remains.
		if (trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoTitle = trackInfo.title;
			this$0.infoAlbum = trackInfo.album;
		} else {
			this$0.infoArtist = "";
			this$0.infoTitle = "";
			this$0.infoAlbum = "";
		}
		this$0.infoDetails = "";
		this$0.infoImageUrl = val$item.imageUrl;
		Shoutcastradio_1578042929_b6448f8de2.access$5000(this$0);
		this$0.showTrackInfo = true;
		Shoutcastradio_1578042929_b6448f8de2.access$5400(this$0);
		this$0.showDialog(2);
	}
}
