/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained, with the
 * enclosing object as the toast's context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578018024_7da06f121a$18 implements Runnable {

	final com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a this$0;

	Shoutcastradio_1578018024_7da06f121a$18(com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
