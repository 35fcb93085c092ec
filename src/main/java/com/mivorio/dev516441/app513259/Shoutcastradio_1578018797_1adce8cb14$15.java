/*
 * Receives stream statistics for one audio item; each stats result is passed with the outer object
 * and the item to access$3100, and only error codes -3 and -1 are acted on.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018797_1adce8cb14$15 implements StreamInfoTask.TrackListener {
	final Shoutcastradio_1578018797_1adce8cb14 outer;
	final AudioItem item;

	Shoutcastradio_1578018797_1adce8cb14$15(Shoutcastradio_1578018797_1adce8cb14 context, AudioItem item2) {
		outer = context;
		item = item2;
	}

	@Override
	public final void onStatsReceived(ShoutcastStats info) {
		Shoutcastradio_1578018797_1adce8cb14.access$3100(outer, item, info);
	}

	@Override
	public final void onError(String response, int code) {
		// keep the raw response for the result codes -3 and -1
		if (code == -3 || code == -1) { 
			// Other codes leave lastBadHtml holding whatever an earlier error stored.
			outer.lastBadHtml = response;
		}
	}
}
