/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, packaged as a
 * Runnable the activity can run later.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578021462_bc189c2992$18 implements Runnable {
    final Shoutcastradio_1578021462_bc189c2992 activity;

    Shoutcastradio_1578021462_bc189c2992$18(Shoutcastradio_1578021462_bc189c2992 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
