/*
 * Listener bound to one AudioItem and its owning Shoutcastradio_1578014759_49d7dc2b9d: stats go to
 * showTrackInfo for that item, and some errors record the returned text.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578014759_49d7dc2b9d$15 implements StreamInfoTask.TrackListener
{
	final Shoutcastradio_1578014759_49d7dc2b9d this$0;
	final AudioItem item;
	
	Shoutcastradio_1578014759_49d7dc2b9d$15(final Shoutcastradio_1578014759_49d7dc2b9d this$0, final AudioItem item) {
		super();
		this.this$0 = this$0;
		this.item = item;
	}
	
	@Override
	public final void onStats(final ShoutcastStats shoutcastStats) {
		Shoutcastradio_1578014759_49d7dc2b9d.showTrackInfo(this.this$0, this.item, shoutcastStats);
	}
	
	@Override
	public final void onError(final String lastBadHtml, final int n) {
		// Only codes -1 and -3 store the text in lastBadHtml; any other code leaves the earlier
		// value in place.
		if (n == -1 || n == -3) {
			this.this$0.lastBadHtml = lastBadHtml;
		}
	}
}
