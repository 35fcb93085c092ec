/*
 * Receives stream stats for one AudioItem and passes the stats, together with that item, to the
 * activity through access$3100.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021512_c6d150ac68$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1578021512_c6d150ac68 this$0;
	final AudioItem val$item;

	Shoutcastradio_1578021512_c6d150ac68$15(Shoutcastradio_1578021512_c6d150ac68 activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void onStatsLoaded(ShoutcastStats stats) {
		Shoutcastradio_1578021512_c6d150ac68.access$3100(this.this$0, this.val$item, stats);
	}

	@Override
	public final void onError(String html, int code) {
		// Only codes -3 and -1 store the HTML in lastBadHtml. Other error codes are ignored.
		if (code == -3 || code == -1) {
			this.this$0.lastBadHtml = html;
		}
	}

}
