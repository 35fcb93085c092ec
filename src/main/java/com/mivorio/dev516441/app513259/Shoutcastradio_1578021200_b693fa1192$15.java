/*
 * Relays stream-info results for one audio item to the activity: received stats are shown for that
 * item, and the response HTML is stored on status -3 or -1.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021200_b693fa1192$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1578021200_b693fa1192 activity;
	final AudioItem item;

	Shoutcastradio_1578021200_b693fa1192$15(Shoutcastradio_1578021200_b693fa1192 activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStatsReceived(ShoutcastStats stats) {
		activity.showTrackInfo(item,stats);
	}
	
	@Override
	public final void onResponse(String html, int statusCode) {
		// Other status codes leave lastBadHtml as it was.
		if (statusCode == -3 || statusCode == -1) {
			activity.lastBadHtml = html;
		}
	}
}
