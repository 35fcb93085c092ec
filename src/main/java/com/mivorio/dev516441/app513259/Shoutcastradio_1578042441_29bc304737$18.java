/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a toast on the owner; the 1
 * passed to makeText is Toast.LENGTH_LONG.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578042441_29bc304737$18 implements Runnable {
    final /* synthetic */ Shoutcastradio_1578042441_29bc304737 this$0;

    Shoutcastradio_1578042441_29bc304737$18(Shoutcastradio_1578042441_29bc304737 shoutcastradio_1578042441_29bc304737) {
        this$0 = shoutcastradio_1578042441_29bc304737;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
