/*
 * Handles a failed track info request: removes dialog 3 and shows a toast with the
 * unable_to_get_track_info text, using the owning object as the Context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578022820_56642faf78$18 implements Runnable {
    final Shoutcastradio_1578022820_56642faf78 this$0;

    Shoutcastradio_1578022820_56642faf78$18(Shoutcastradio_1578022820_56642faf78 shoutcastradio_1578022820_56642faf78) {
        this.this$0 = shoutcastradio_1578022820_56642faf78;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
