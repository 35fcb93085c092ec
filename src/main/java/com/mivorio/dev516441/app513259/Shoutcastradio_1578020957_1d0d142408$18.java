/*
 * Dismisses dialog 3 and shows a long toast saying track info could not be fetched, with the owner
 * as the toast's Context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578020957_1d0d142408$18 implements Runnable {
	final Shoutcastradio_1578020957_1d0d142408 owner;

	Shoutcastradio_1578020957_1d0d142408$18(Shoutcastradio_1578020957_1d0d142408 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
