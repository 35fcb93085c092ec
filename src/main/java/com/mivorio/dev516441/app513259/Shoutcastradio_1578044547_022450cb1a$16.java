/*
 * Handles a track info result for the captured AudioItem. It closes dialog 3 and every other
 * dialog, then fills the activity's info fields from the item and the returned TrackInfo, and
 * shows the result in dialog 2. A null TrackInfo blanks artist, album and year instead of failing,
 * and infoShoutcast is always cleared.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044547_022450cb1a$16 implements InfoCallback {

	final Shoutcastradio_1578044547_022450cb1a this$0;
	final AudioItem item;

	Shoutcastradio_1578044547_022450cb1a$16(Shoutcastradio_1578044547_022450cb1a activity, AudioItem item) {
		this.this$0 = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		this.this$0.dismissAllDialogs();
		this.this$0.infoTitle = item.title;
		if (trackInfo != null) {
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoAlbum = trackInfo.album;
			this.this$0.infoYear = trackInfo.year;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoYear = "";
		}

		this.this$0.infoShoutcast = "";
		this.this$0.infoDescription = item.description;
		this.this$0.showTrackInfo();

		this.this$0.showingTrackInfo = true;
		// The pending info request is reset only after the fields are filled and showingTrackInfo
		// is set.
		this.this$0.resetInfoRequest();
		this.this$0.showDialog(2);
	}
}
