/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578044353_59cefb1d71$18 implements Runnable {

	final Shoutcastradio_1578044353_59cefb1d71 activity;
	
	Shoutcastradio_1578044353_59cefb1d71$18(Shoutcastradio_1578044353_59cefb1d71 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
