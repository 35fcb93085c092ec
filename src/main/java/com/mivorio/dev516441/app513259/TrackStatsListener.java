/*
 * Listener for ShoutcastStatsReader: loaded stats go with the item to owner.showTrackInfo, and
 * status reports with code -3 or -1 store their HTML in owner.lastBadHtml.
 */
package com.mivorio.dev516441.app513259;

final class TrackStatsListener implements ShoutcastStatsReader.TrackListener {
	private final AudioItem item;
	final Shoutcastradio_1578017314_27dcab4fcb owner;
	
	TrackStatsListener(final Shoutcastradio_1578017314_27dcab4fcb owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onStatsLoaded(ShoutcastStats stats) {
		owner.showTrackInfo(this.item, stats);
	}

	@Override
	public void onStatus(String html, int statusCode) {
		// Any other code leaves lastBadHtml unchanged, so it keeps the HTML from the last matching
		// report.
		if ((statusCode == -3)
				|| (statusCode == -1)) {
			owner.lastBadHtml = html;
		}
	}
	
}
