/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * outer class as context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578044153_b5ee9a65d8$18 implements Runnable {

	Shoutcastradio_1578044153_b5ee9a65d8$18(Shoutcastradio_1578044153_b5ee9a65d8 this$0) {
		this.this$0 = this$0;
	}

	final Shoutcastradio_1578044153_b5ee9a65d8 this$0;

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
