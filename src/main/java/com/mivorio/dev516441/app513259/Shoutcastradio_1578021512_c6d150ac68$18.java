/*
 * Removes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578021512_c6d150ac68$18 implements Runnable {
	final Shoutcastradio_1578021512_c6d150ac68 this$0;

	Shoutcastradio_1578021512_c6d150ac68$18(Shoutcastradio_1578021512_c6d150ac68 activity) {
		this.this$0 = activity;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// The duration 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}

}
