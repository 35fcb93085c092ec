/*
 * Runnable that removes dialog 3 and tells the user that track info could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578017159_043eba5916$18 implements Runnable {
    final Shoutcastradio_1578017159_043eba5916 outer;

    Shoutcastradio_1578017159_043eba5916$18(Shoutcastradio_1578017159_043eba5916 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1);
        toast.show();
    }
}
