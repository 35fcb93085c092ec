/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string in a toast whose
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578044108_27ae70fca8$18 implements Runnable {
    final Shoutcastradio_1578044108_27ae70fca8 this$0;

    Shoutcastradio_1578044108_27ae70fca8$18(Shoutcastradio_1578044108_27ae70fca8 outer) {
        this.this$0 = outer;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
