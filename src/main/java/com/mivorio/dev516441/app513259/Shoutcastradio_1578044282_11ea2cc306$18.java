/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast on the activity.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578044282_11ea2cc306$18 implements Runnable {

    final Shoutcastradio_1578044282_11ea2cc306 activity;

    Shoutcastradio_1578044282_11ea2cc306$18(final Shoutcastradio_1578044282_11ea2cc306 shoutcastradio_1578044282_11ea2cc306) {
        activity = shoutcastradio_1578044282_11ea2cc306;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
