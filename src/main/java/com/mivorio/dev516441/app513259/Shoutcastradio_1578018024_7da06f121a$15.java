/*
 * Listener for stream info on one audio item. Loaded stats go, with that item, to the enclosing
 * object's showTrackInfo. Track text reported with status -3 or -1 is kept in its lastBadHtml
 * field.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018024_7da06f121a$15 implements StreamInfoTask.TrackListener {

	final com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a this$0;

	final AudioItem val$audioItem;

	Shoutcastradio_1578018024_7da06f121a$15(Shoutcastradio_1578018024_7da06f121a this$0, AudioItem audioitem) {
		this.this$0 = this$0;
		val$audioItem = audioitem;
	}

	@Override
	public final void onStatsLoaded(ShoutcastStats shoutcastStats) {
		this$0.showTrackInfo(val$audioItem, shoutcastStats);
	}

	@Override
	public final void onTrackStatus(String rawCurrentTrack, int status) {
		if (status == -3 || status == -1)
      this$0.lastBadHtml = rawCurrentTrack;
	}
}
