/*
 * Shows the track-info dialog for one audio item using only its title and description, leaving
 * artist, album, year and the Shoutcast field blank; it matches the InfoCallback's path for a null
 * TrackInfo.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044353_59cefb1d71$17 implements Runnable {

	final Shoutcastradio_1578044353_59cefb1d71 activity;
	final AudioItem val$item;
	
	Shoutcastradio_1578044353_59cefb1d71$17(Shoutcastradio_1578044353_59cefb1d71 activity, AudioItem audioitem) {
		this.activity = activity;
		val$item = audioitem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		// The views are cleared before the new values are written and updated, so nothing from an
		// earlier item remains.
		Shoutcastradio_1578044353_59cefb1d71.clearTrackInfoViews(activity);
		activity.trackInfoTitle = val$item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = val$item.description;
		Shoutcastradio_1578044353_59cefb1d71.updateTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		Shoutcastradio_1578044353_59cefb1d71.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
