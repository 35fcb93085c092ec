/*
 * Receives stream callbacks for one audio item: stats of a ready stream are shown for that item on
 * the outer screen, and a status code of -3 or -1 records the URL in the outer lastBadHtml field.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022176_9f0daaeb11$15
		implements StreamInfoTask.TrackListener {

	final AudioItem item;
	final Shoutcastradio_1578022176_9f0daaeb11 outer;

	Shoutcastradio_1578022176_9f0daaeb11$15(final Shoutcastradio_1578022176_9f0daaeb11 outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onStreamReady(final ShoutcastStats stats) {
		outer.showStreamStats(item, stats);
	}

	@Override
	public final void onStreamStatus(final String url, final int code) {
		if (code == -3 || code == -1) {
			outer.lastBadHtml = url;
		}
	}

}
