/*
 * Fills the owner's track-info fields for one item from the lookup result, then starts playback
 * and the refresher. It dismisses dialog 3 first and shows dialog 2 last.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020957_1d0d142408$16 implements InfoCallback {
	final Shoutcastradio_1578020957_1d0d142408 owner;
	final AudioItem item;


	Shoutcastradio_1578020957_1d0d142408$16(Shoutcastradio_1578020957_1d0d142408 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.closeTrackInfoView();

		owner.trackInfoTitle = item.title;
		// A null result blanks artist, album and year, so values left on the owner from an earlier
		// item are not shown.
		if(trackInfo!=null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		}else{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;

		owner.startRadioIfNeeded();
		owner.showingTrackInfo = true;
		owner.startTrackInfoRefresher();

		owner.showDialog(2);
	}
}
