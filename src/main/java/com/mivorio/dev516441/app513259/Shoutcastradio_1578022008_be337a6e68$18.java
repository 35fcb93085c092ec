/*
 * Removes dialog 3 on the activity that created this runnable and shows a long toast saying track
 * info could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578022008_be337a6e68$18 implements Runnable {
    final Shoutcastradio_1578022008_be337a6e68 this$0;

    Shoutcastradio_1578022008_be337a6e68$18(Shoutcastradio_1578022008_be337a6e68 activity) {
        super();
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
