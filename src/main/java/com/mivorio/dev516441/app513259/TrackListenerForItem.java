/*
 * Receives stream-stats results for one AudioItem. Loaded stats go to the outer object's
 * handleStreamStats together with that item. On failure, lastBadHtml keeps the returned HTML.
 */
package com.mivorio.dev516441.app513259;

final class TrackListenerForItem implements ShoutcastStatsTask.TrackListener {
    TrackListenerForItem(Shoutcastradio_1578022516_8857d17880 outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	Shoutcastradio_1578022516_8857d17880 outer;
	AudioItem item;
	
	public final void onStatsLoaded(ShoutcastStats stats) {
		outer.handleStreamStats(item, stats);
	}

	/**
	 * Any other result code leaves lastBadHtml unchanged.
	 */
	public final void onStatsError(String html, int result) {
		// keep the page only for these failure codes
		if (result == -3
				|| result == -1) {
			outer.lastBadHtml = html;
		}
	}

}
