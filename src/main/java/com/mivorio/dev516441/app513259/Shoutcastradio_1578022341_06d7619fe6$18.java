/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast; the
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578022341_06d7619fe6$18
implements Runnable {
    final Shoutcastradio_1578022341_06d7619fe6 this$0;

    Shoutcastradio_1578022341_06d7619fe6$18(Shoutcastradio_1578022341_06d7619fe6 shoutcastradio_1578022341_06d7619fe6) {
        this.this$0 = shoutcastradio_1578022341_06d7619fe6;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
