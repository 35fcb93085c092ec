/*
 * Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying that track info
 * could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578042566_47dac978d8$18 implements Runnable {
    final Shoutcastradio_1578042566_47dac978d8 outer;

    Shoutcastradio_1578042566_47dac978d8$18(Shoutcastradio_1578042566_47dac978d8 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
