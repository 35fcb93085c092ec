package com.mivorio.dev516441.app513259;

/**
 * Fills the activity's track fields from a looked-up TrackInfo and from the item's own title and
 * description, then removes dialog 3 and shows dialog 2.
 */
final class Shoutcastradio_1578021200_b693fa1192$16 implements InfoCallback {
	final Shoutcastradio_1578021200_b693fa1192 activity;
	final AudioItem item;

	Shoutcastradio_1578021200_b693fa1192$16(Shoutcastradio_1578021200_b693fa1192 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoReceived(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.trackTitle = item.title;
		// A null result still opens the dialog, with artist, album and year set to empty strings
		// rather than null.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackYear = trackInfo.year;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}

		activity.trackShoutcast = "";
		activity.trackDescription = item.description;

		// Every field is assigned before the views are refreshed, the flag is set and the dialog
		// is prepared and shown.
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.prepareTrackInfoDialog();
		activity.showDialog(2);
	}
}
