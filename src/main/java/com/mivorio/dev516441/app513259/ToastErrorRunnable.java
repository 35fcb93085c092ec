/*
 * Ends a failed track-info lookup by removing loading dialog 3 from the outer context and showing
 * a long error toast.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    ToastErrorRunnable(Shoutcastradio_1578022516_8857d17880 outer) {
		this.outer = outer;
	}
	
	Shoutcastradio_1578022516_8857d17880 outer;
	
	public final void run() {
		// dialog 3: loading track info
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
