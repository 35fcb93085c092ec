/*
 * Track listener for one audio item. Received stats go to the outer screen's showTrackInfo, and
 * for error types -3 and -1 the content is kept in outer.lastBadHtml. All other error types are
 * ignored.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044722_5e1fb9bb60$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1578044722_5e1fb9bb60 outer;
	final AudioItem item;
	Shoutcastradio_1578044722_5e1fb9bb60$15(Shoutcastradio_1578044722_5e1fb9bb60 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onStatsReceived(ShoutcastStats stats) {
		outer.showTrackInfo(item, stats);	
	}

	@Override
	public final void onError(String content, int errorType) {
		if (errorType == -3 || errorType == -1) {
			outer.lastBadHtml = content;
		}
	}        	
}
