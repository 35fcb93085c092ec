/*
 * Removes dialog 3 on the activity and shows a toast saying track info could not be retrieved.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578042499_1a6fb8df14$18
		implements Runnable {
	final Shoutcastradio_1578042499_1a6fb8df14 this$0;
	Shoutcastradio_1578042499_1a6fb8df14$18(Shoutcastradio_1578042499_1a6fb8df14 activity) {
		this.this$0 = activity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
