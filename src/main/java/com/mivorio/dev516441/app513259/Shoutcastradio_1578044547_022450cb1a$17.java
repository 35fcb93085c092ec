/*
 * Shows track info for the captured AudioItem without any TrackInfo. It closes dialog 3 and the
 * other dialogs and resets the pending info request. It then takes the title and description from
 * the item, leaves artist, album and year blank, and opens dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044547_022450cb1a$17 implements Runnable {

	final Shoutcastradio_1578044547_022450cb1a this$0;
	final AudioItem item;

	Shoutcastradio_1578044547_022450cb1a$17(Shoutcastradio_1578044547_022450cb1a activity, AudioItem item) {
		this.this$0 = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		this.this$0.dismissAllDialogs();
		this.this$0.resetInfoRequest();

		this.this$0.infoTitle = item.title;

		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoYear = "";

		this.this$0.infoShoutcast = "";
		this.this$0.infoDescription = item.description;
		this.this$0.showTrackInfo();

		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
