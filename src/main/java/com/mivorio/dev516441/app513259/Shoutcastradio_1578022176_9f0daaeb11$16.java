/*
 * Fills the outer screen's track-info fields for one item once info arrives, with blanks for
 * artist, album and year when info is null, then refreshes the screen and shows the track info
 * dialog.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022176_9f0daaeb11$16
		implements InfoCallback {

	final AudioItem item;
	final Shoutcastradio_1578022176_9f0daaeb11 outer;

	Shoutcastradio_1578022176_9f0daaeb11$16(final Shoutcastradio_1578022176_9f0daaeb11 outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(final TrackInfo info) {
		// 3: track info progress dialog
		outer.removeDialog(3);

		outer.searchArtwork();

		outer.trackInfoTitle = item.title;		
		if (info != null) {
			outer.trackInfoArtist = info.artist;
			outer.trackInfoAlbum = info.album;
			outer.trackInfoYear = info.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		// The shoutcast field is cleared whatever info holds.
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;

		// The fields are set before update so the refresh sees them.
		outer.update();

		outer.showingTrackInfo = true;
		outer.setTabHost();
		
		// 2: track info dialog
		outer.showDialog(2);
	}

}
