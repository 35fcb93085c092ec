/*
 * When run, removes dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578042366_afffc3cc93$18 implements Runnable {
    private final Shoutcastradio_1578042366_afffc3cc93 activity;
    
    Shoutcastradio_1578042366_afffc3cc93$18(final Shoutcastradio_1578042366_afffc3cc93 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
