/*
 * Runnable that puts the item's title and description into the track-info fields with artist,
 * album, year and shoutcast blanked, then sets showingTrackInfo and opens dialog 2 after removing
 * dialog 3.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018797_1adce8cb14$17 implements Runnable {
	final Shoutcastradio_1578018797_1adce8cb14 outer;
	final AudioItem item;

	Shoutcastradio_1578018797_1adce8cb14$17(Shoutcastradio_1578018797_1adce8cb14 context, AudioItem item2) {
		outer = context;
		item = item2;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Shoutcastradio_1578018797_1adce8cb14.access$5200(outer);
		// Unlike the TrackInfo callback, access$5400 runs here before the fields are set rather
		// than after access$5000.
		Shoutcastradio_1578018797_1adce8cb14.access$5400(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Shoutcastradio_1578018797_1adce8cb14.access$5000(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
