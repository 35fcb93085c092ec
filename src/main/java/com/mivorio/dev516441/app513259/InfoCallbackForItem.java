/*
 * Handles the result of a track-info request for one AudioItem. It removes dialog 3 and clears the
 * pending request, then fills the outer object's track-info fields from the item and the returned
 * TrackInfo before showing dialog 2. A null TrackInfo leaves artist, album and year empty.
 */
package com.mivorio.dev516441.app513259;

final class InfoCallbackForItem implements InfoCallback {
	final Shoutcastradio_1578022516_8857d17880 outer;
	final AudioItem item;

    InfoCallbackForItem(Shoutcastradio_1578022516_8857d17880 outer,
                        AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo trackInfo) {
		// dialog 3: loading track info, dialog 2: track info
		outer.removeDialog(3);
		outer.resetTrackInfoRequest();
		outer.trackInfoTitle = item.title;
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		}
		else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.applyTrackInfo();
		outer.showingTrackInfo = true;
		outer.refreshTrackInfoViews();
		outer.showDialog(2);
	}

}
