/*
 * Handles a track-info lookup for one audio item: it removes dialog 3 and the secondary
 * now-playing notification, fills the enclosing object's track info fields, and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018024_7da06f121a$16 implements InfoCallback {

	final com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a this$0;

	final AudioItem val$audioItem;

	Shoutcastradio_1578018024_7da06f121a$16(com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a this$0, AudioItem audioitem) {
		this.this$0 = this$0;
		val$audioItem = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
    this$0.removeDialog(3);
    this$0.removeSecondaryNowPlayingNotification();
    this$0.trackInfoTitle = val$audioItem.title;
    // A null result blanks artist, album and year, so values from an earlier track are not shown.
    if (trackinfo != null)
    {
      this$0.trackInfoArtist = trackinfo.artist;
      this$0.trackInfoAlbum = trackinfo.album;
      this$0.trackInfoYear = trackinfo.year;
    }
    else
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    // The Shoutcast field is cleared on both paths; the title and description always come from the
    // audio item.
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$audioItem.description;
    this$0.refreshTrackInfo();
    this$0.showingTrackInfo = true;
    this$0.updateMediaRouterControlInfo();
    this$0.showDialog(2);
	}
}
