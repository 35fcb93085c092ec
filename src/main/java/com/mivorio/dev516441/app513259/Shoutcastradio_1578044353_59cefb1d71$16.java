/*
 * Fills the activity's track-info fields for one audio item from a TrackInfo result, then removes
 * dialog 3, refreshes the views and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044353_59cefb1d71$16 implements InfoCallback {

	final Shoutcastradio_1578044353_59cefb1d71 activity;
	final AudioItem val$item;
	
	Shoutcastradio_1578044353_59cefb1d71$16(Shoutcastradio_1578044353_59cefb1d71 activity, AudioItem audioitem) {
		this.activity = activity;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Shoutcastradio_1578044353_59cefb1d71.clearTrackInfoViews(activity);
		activity.trackInfoTitle = val$item.title;
		// A null result still shows the dialog, with artist, album and year blank; title and
		// description always come from the item.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = val$item.description;
		Shoutcastradio_1578044353_59cefb1d71.updateTrackInfoViews(activity);
		// The flag is set before the dialog is prepared and shown.
		activity.showingTrackInfo = true;
		Shoutcastradio_1578044353_59cefb1d71.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
