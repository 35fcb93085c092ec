package com.mivorio.dev516441.app513259;

import android.widget.Toast;

/**
 * Handles a failed track-info lookup: dialog 3 is removed and a long toast with the
 * unable_to_get_track_info string is shown, leaving every track field unchanged.
 */
final class Shoutcastradio_1578021200_b693fa1192$18 implements Runnable {
	final Shoutcastradio_1578021200_b693fa1192 activity;

	Shoutcastradio_1578021200_b693fa1192$18(Shoutcastradio_1578021200_b693fa1192 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
