/*
 * Callback that, when track info arrives for one audio item, closes dialog 3, fills the outer info
 * fields and opens dialog 2. Title and description come from the item, while artist, song and
 * album come from the returned info.
 */
package com.mivorio.dev516441.app513259;

final class TrackInfoHandler implements InfoCallback {

	final Shoutcastradio_1578044210_79feed9ae6 outer;
	final AudioItem item;

	TrackInfoHandler(final Shoutcastradio_1578044210_79feed9ae6 paramOuter,
			final AudioItem paramItem) {
		outer = paramOuter;
		item = paramItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo aTrackInfo) {
		outer.removeDialog(3);
		Shoutcastradio_1578044210_79feed9ae6.access$5200(outer);
		outer.infoTitle = item.title;
		// A null result still opens the dialog, with artist, song and album as empty strings and
		// only the item's title and description filled in.
		if (aTrackInfo != null) {
			outer.infoArtist = aTrackInfo.artist;
			outer.infoSong = aTrackInfo.song;
			outer.infoAlbum = aTrackInfo.album;
		} else {
			outer.infoArtist = "";
			outer.infoSong = "";
			outer.infoAlbum = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.description;
		Shoutcastradio_1578044210_79feed9ae6.access$5000(outer);
		outer.showingTrackInfo = true;
		// This helper runs after the fields and the flag are set, later than in ShowTrackInfoTask.
		Shoutcastradio_1578044210_79feed9ae6.access$5400(outer);
		outer.showDialog(2);
	}
}
