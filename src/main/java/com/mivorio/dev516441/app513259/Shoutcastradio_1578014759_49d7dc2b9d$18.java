/*
 * Runnable that closes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578014759_49d7dc2b9d$18 implements Runnable
{
	final Shoutcastradio_1578014759_49d7dc2b9d this$0;
	
	Shoutcastradio_1578014759_49d7dc2b9d$18(final Shoutcastradio_1578014759_49d7dc2b9d this$0) {
		super();
		this.this$0 = this$0;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// The 1 passed to makeText equals Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
