/*
 * Forwards a stats lookup for one AudioItem back to the activity given at construction: results go
 * to an activity helper, and notice codes -3 or -1 record the id in lastBadHtml.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042499_1a6fb8df14$15
		implements ShoutcastStatsFetcher.ResultListener {
	final Shoutcastradio_1578042499_1a6fb8df14 this$0;
	final /* synthetic */ AudioItem item;
	Shoutcastradio_1578042499_1a6fb8df14$15(Shoutcastradio_1578042499_1a6fb8df14 activity, AudioItem audioItem) {
		this.this$0 = activity;
		this.item = audioItem;
	}

	@Override
	public final void onLookupResult(ShoutcastStats result) {
		Shoutcastradio_1578042499_1a6fb8df14.access$3100(this$0, this.item, result);
	}

	@Override
	public final void onLookupNotice(String id, int code) {
		if (code == -3 || code == -1) {
			this$0.lastBadHtml = id;
		}
	}
}
