/*
 * Closes dialog 3 on the outer object, then shows a long toast reporting that track info could not
 * be obtained.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class InfoErrorToast implements Runnable {

	final Shoutcastradio_1578044210_79feed9ae6 outer;

	InfoErrorToast(final Shoutcastradio_1578044210_79feed9ae6 paramOuter) {
		outer = paramOuter;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
