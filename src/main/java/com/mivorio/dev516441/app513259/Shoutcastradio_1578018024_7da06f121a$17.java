/*
 * Shows track info for one audio item using only its title and description. It removes dialog 3
 * and the secondary notification, blanks the artist, album, year and Shoutcast fields, refreshes,
 * and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018024_7da06f121a$17 implements Runnable {

	final com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a this$0;

	final AudioItem val$audioItem;

	Shoutcastradio_1578018024_7da06f121a$17(com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a this$0, AudioItem audioitem) {
		this.this$0 = this$0;
		val$audioItem = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.removeSecondaryNowPlayingNotification();
		// Here the media router info is updated before the fields change, not after
		// refreshTrackInfo.
		this$0.updateMediaRouterControlInfo();
    this$0.trackInfoTitle = val$audioItem.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$audioItem.description;
		this$0.refreshTrackInfo();
    this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
