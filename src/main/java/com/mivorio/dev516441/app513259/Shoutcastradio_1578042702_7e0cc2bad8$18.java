/*
 * Runnable that removes dialog 3 from the owner and shows the unable_to_get_track_info message as
 * a Toast.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578042702_7e0cc2bad8$18 implements Runnable {
    Shoutcastradio_1578042702_7e0cc2bad8$18(Shoutcastradio_1578042702_7e0cc2bad8 mainactivity) {
        this.this$0 = mainactivity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The owner serves as the Context for the Toast.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1578042702_7e0cc2bad8 this$0;
}
