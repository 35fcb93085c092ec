/*
 * Posted to tell the user that track info could not be had: it removes dialog 3 of the
 * Shoutcastradio activity it holds, then shows a long toast on that activity.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class NoTrackRunnable implements Runnable {
    final Shoutcastradio_1578021647_cc5a850027 shoutcastradio;

    NoTrackRunnable(Shoutcastradio_1578021647_cc5a850027 shoutcastradio) {
        this.shoutcastradio = shoutcastradio;
    }

    @Override
    public final void run() {
        this.shoutcastradio.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.shoutcastradio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
