/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string on the activity
 * held in this$0.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578044547_022450cb1a$18 implements Runnable {

	final Shoutcastradio_1578044547_022450cb1a this$0;

	Shoutcastradio_1578044547_022450cb1a$18(Shoutcastradio_1578044547_022450cb1a shoutcastradio_1578044547_022450cb1a) {
		this.this$0 = shoutcastradio_1578044547_022450cb1a;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
