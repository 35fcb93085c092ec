/*
 * Callback for one item that swaps dialog 3 for dialog 2 after filling the outer screen's track
 * fields from the item and the returned TrackInfo. A null TrackInfo leaves artist, album and year
 * empty, so the dialog still shows the item's title and description; the Shoutcast field is
 * cleared in both cases.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044722_5e1fb9bb60$16 implements InfoCallback {
	final Shoutcastradio_1578044722_5e1fb9bb60 outer;
	final AudioItem item;
	Shoutcastradio_1578044722_5e1fb9bb60$16(Shoutcastradio_1578044722_5e1fb9bb60 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo ti) {
		outer.removeDialog(3);
		outer.resetTrackInfo();
		outer.trackInfoTitle = item.title;
		if (ti != null) {
			outer.trackInfoArtist = ti.artist;
			outer.trackInfoAlbum = ti.album;
			outer.trackInfoYear = ti.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.buildTrackInfoText();
		outer.showingTrackInfo = true;
		outer.refreshTrackInfoViews();
		outer.showDialog(2);
	}
	
}
