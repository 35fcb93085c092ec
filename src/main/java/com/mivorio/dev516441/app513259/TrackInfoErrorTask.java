/*
 * A Runnable that removes the owner's dialog 3 and shows a long toast with the
 * unable_to_get_track_info text, using the owner as the toast's context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Shoutcastradio_1578017314_27dcab4fcb owner;
	
	TrackInfoErrorTask(final Shoutcastradio_1578017314_27dcab4fcb owner) {
		super();
		this.owner = owner;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
