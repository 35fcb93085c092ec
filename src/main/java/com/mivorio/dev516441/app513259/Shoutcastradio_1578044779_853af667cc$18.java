/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578044779_853af667cc$18 implements java.lang.Runnable {
    final Shoutcastradio_1578044779_853af667cc this$0;

    Shoutcastradio_1578044779_853af667cc$18(Shoutcastradio_1578044779_853af667cc shoutcastradio_1578044779_853af667cc) {
        this$0 = shoutcastradio_1578044779_853af667cc;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
