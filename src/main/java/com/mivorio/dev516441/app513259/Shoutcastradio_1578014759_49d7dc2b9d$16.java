/*
 * Callback that runs when track info for one AudioItem arrives. It closes dialog 3, clears and
 * refills the owner's track-info fields, updates the now-playing view and opens dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578014759_49d7dc2b9d$16 implements InfoCallback
{
	final Shoutcastradio_1578014759_49d7dc2b9d this$0;
	final AudioItem item;
	
	Shoutcastradio_1578014759_49d7dc2b9d$16(final Shoutcastradio_1578014759_49d7dc2b9d this$0, final AudioItem item) {
		super();
		this.this$0 = this$0;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Shoutcastradio_1578014759_49d7dc2b9d.clearTrackInfo(this.this$0);
		this.this$0.trackInfoTitle = this.item.title;
		// A null result still opens the dialog: artist, album and year become empty strings, while
		// title and description come from the item in both cases.
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		}
		else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.item.description;
		Shoutcastradio_1578014759_49d7dc2b9d.updateNowPlayingUi(this.this$0);
		// The flag is set after updateNowPlayingUi and before refreshTrackInfo, so
		// refreshTrackInfo runs with it already true.
		this.this$0.showingTrackInfo = true;
		Shoutcastradio_1578014759_49d7dc2b9d.refreshTrackInfo(this.this$0);
		this.this$0.showDialog(2);
	}
}
