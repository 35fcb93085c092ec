/*
 * Runnable that, when run, closes the activity's dialog 3 and shows a long toast with the
 * unable-to-get-track-info string, leaving the info fields untouched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class AudioItemNoInfoTimeoutTask implements Runnable {
    final private Shoutcastradio_1578044492_5d30f7830f activity;

    AudioItemNoInfoTimeoutTask(final Shoutcastradio_1578044492_5d30f7830f activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 
                Toast.LENGTH_LONG).show();
    }
}
