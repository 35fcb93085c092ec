/*
 * Forwards stream statistics for one item to the owner and keeps the returned HTML for two
 * specific error codes.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020957_1d0d142408$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1578020957_1d0d142408 owner;
	final AudioItem item;

	Shoutcastradio_1578020957_1d0d142408$15(Shoutcastradio_1578020957_1d0d142408 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onStatsReceived(ShoutcastStats stats) {
		owner.reportStreamInfo(item, stats);
	}

	@Override
	public final void onError(final String html, final int code) {
		// Only codes -3 and -1 store the HTML; any other code has no effect.
		if (code == -3 || code == -1) {
			owner.lastBadHtml = html;
		}
	}
}
