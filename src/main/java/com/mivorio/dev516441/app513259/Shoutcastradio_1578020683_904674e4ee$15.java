/*
 * Listener for a stats request for one AudioItem. Loaded stats go, together with the item, to
 * access$3100 on the outer object. Errors with result code -3 or -1 store their message in its
 * streamError field, and other codes are ignored.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020683_904674e4ee$15 implements StreamInfoTask2.ResultListener {

	final Shoutcastradio_1578020683_904674e4ee this$0;
	final AudioItem val$item;

	@Override
	public final void onStatsLoaded(ListenerStats stats) {
		Shoutcastradio_1578020683_904674e4ee.access$3100(this$0, val$item, stats);
	}

	@Override
	public final void onError(String errorMessage, int resultCode) {
		if (resultCode == -3 || resultCode == -1)
			this$0.streamError = errorMessage;
	}

	Shoutcastradio_1578020683_904674e4ee$15(Shoutcastradio_1578020683_904674e4ee activity, AudioItem audioitem) {
		this$0 = activity;
		val$item = audioitem;
	}
}
