/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 * The outer object serves as the toast's Context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578020683_904674e4ee$18 implements Runnable {

	final Shoutcastradio_1578020683_904674e4ee this$0;

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Shoutcastradio_1578020683_904674e4ee$18(Shoutcastradio_1578020683_904674e4ee activity) {
		this$0 = activity;
	}
}
