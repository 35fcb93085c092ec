/*
 * Closes dialog 3 and tells the user with a long toast that track info could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {
    final Shoutcastradio_1578044060_757209cad9 activity;

    UnableToGetTrackInfoTask(Shoutcastradio_1578044060_757209cad9 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // Dialog 3 goes away before the toast, as in the other track info tasks.
        activity.removeDialog(3);

        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
