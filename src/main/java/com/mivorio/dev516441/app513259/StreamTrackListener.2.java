/*
 * Track listener bound to one audio item: stats are passed with the item to an outer helper, and
 * error messages are stored on the outer object only for certain task states.
 */
package com.mivorio.dev516441.app513259;

final class StreamTrackListener implements StreamInfoTask.TrackListener {

	final AudioItem item;
	final Shoutcastradio_1578044210_79feed9ae6 outer;

	StreamTrackListener(
			final Shoutcastradio_1578044210_79feed9ae6 paramOuter,
			final AudioItem paramItem) {
		outer = paramOuter;
		item = paramItem;
	}

	@Override
	public final void onStats(final ShoutcastStats aStats) {
		Shoutcastradio_1578044210_79feed9ae6.access$3100(outer, item, aStats);
	}

	@Override
	public final void onError(final String aMessage, final int aTrackTaskState) {
		// Any other state, such as -2 or 0, leaves streamInfoError unchanged.
		if (aTrackTaskState == -3
				|| aTrackTaskState == -1) {
			outer.streamInfoError = aMessage;
		}
	}
}
