/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the outer screen as the toast's context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578044722_5e1fb9bb60$18 implements Runnable {
	final Shoutcastradio_1578044722_5e1fb9bb60 outer;
	Shoutcastradio_1578044722_5e1fb9bb60$18(Shoutcastradio_1578044722_5e1fb9bb60 outer) {
		this.outer = outer;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);  
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();        		
	}
	
}
