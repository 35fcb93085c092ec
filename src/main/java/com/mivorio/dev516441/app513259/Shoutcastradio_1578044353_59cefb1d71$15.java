/*
 * Passes the result of a Shoutcast stats request for one audio item back to the activity that made
 * the request.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044353_59cefb1d71$15 implements ShoutcastStatsFetcher.TrackListener {

	final Shoutcastradio_1578044353_59cefb1d71 activity;
	final AudioItem val$item;

	Shoutcastradio_1578044353_59cefb1d71$15(Shoutcastradio_1578044353_59cefb1d71 activity, AudioItem audioitem) {
		this.activity = activity;
		val$item = audioitem;
	}

	@Override
	public final void onStatsLoaded(ShoutcastStats stats) {
		Shoutcastradio_1578044353_59cefb1d71.showTrackInfo(activity, val$item, stats);
	}

	@Override
	public final void onError(String html, int error) {
		// The returned HTML is stored on the activity only for error codes -3 and -1; other errors
		// are dropped.
		if (error == -3 || error == -1) {
			activity.lastErrorHtml = html;
		}
	}
}
