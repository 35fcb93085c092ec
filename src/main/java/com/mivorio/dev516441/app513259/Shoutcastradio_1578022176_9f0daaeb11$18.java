/*
 * Closes the track info progress dialog and tells the user, in a long toast, that track info could
 * not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578022176_9f0daaeb11$18 implements Runnable {

	final Shoutcastradio_1578022176_9f0daaeb11 outer;

	Shoutcastradio_1578022176_9f0daaeb11$18(final Shoutcastradio_1578022176_9f0daaeb11 outer) {
		this.outer = outer;
	}

	public final void run() {
		// 3: track info progress dialog
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
