/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be obtained,
 * with the outer object as context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578018797_1adce8cb14$18 implements Runnable {
	final Shoutcastradio_1578018797_1adce8cb14 outer;

	Shoutcastradio_1578018797_1adce8cb14$18(Shoutcastradio_1578018797_1adce8cb14 context) {
		outer = context;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
