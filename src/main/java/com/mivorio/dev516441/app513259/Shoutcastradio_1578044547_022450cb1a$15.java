/*
 * Passes the result of a stream info request for one AudioItem back to the activity held in
 * this$0. Loaded stats go to handleStreamInfo together with the captured item, and an error only
 * records the response HTML in errorHtml.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044547_022450cb1a$15 implements StreamInfoTask.TrackListener {

	final Shoutcastradio_1578044547_022450cb1a this$0;
	final AudioItem item;

	Shoutcastradio_1578044547_022450cb1a$15(
		Shoutcastradio_1578044547_022450cb1a activity
		, AudioItem item) {
		this.this$0 = activity;
		this.item = item;
	}

	@Override
	public final void onStatsLoaded(ShoutcastStats stats) {
		this.this$0.handleStreamInfo(item, stats);
	}

	@Override
	public final void onError(String html, int errnum) {
		// Keep the response only for error codes -3 and -1
		if (errnum == -3 || errnum == -1) {
			// Other error codes leave errorHtml unchanged.
			this.this$0.errorHtml = html;
		}
	}
}
