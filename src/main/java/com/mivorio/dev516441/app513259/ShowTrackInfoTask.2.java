/*
 * Closes dialog 3, calls two outer helpers, fills the outer info fields from the item's title and
 * description with artist, song, album and comment cleared, calls another helper, marks track info
 * as showing and opens dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class ShowTrackInfoTask implements Runnable {

	final AudioItem item;
	final Shoutcastradio_1578044210_79feed9ae6 outer;

	ShowTrackInfoTask(
			final Shoutcastradio_1578044210_79feed9ae6 paramOuter,
			final AudioItem paramItem) {
		outer = paramOuter;
		item = paramItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Shoutcastradio_1578044210_79feed9ae6.access$5200(outer);
		Shoutcastradio_1578044210_79feed9ae6.access$5400(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoSong = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		Shoutcastradio_1578044210_79feed9ae6.access$5000(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
