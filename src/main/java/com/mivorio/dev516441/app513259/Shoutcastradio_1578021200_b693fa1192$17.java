package com.mivorio.dev516441.app513259;

/**
 * Shows dialog 2 for an item with no looked-up details, in the same steps the TrackInfo callback
 * takes for a null result.
 */
final class Shoutcastradio_1578021200_b693fa1192$17 implements Runnable {

    final Shoutcastradio_1578021200_b693fa1192 activity;
	final AudioItem item;

	Shoutcastradio_1578021200_b693fa1192$17(Shoutcastradio_1578021200_b693fa1192 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.clearTrackInfo();
		activity.trackTitle = item.title;
		// Empty strings rather than null, so the views get only the item's title and description.
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";

		activity.trackShoutcast = "";
		activity.trackDescription = item.description;

		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.prepareTrackInfoDialog();
        activity.showDialog(2);
	}
}
