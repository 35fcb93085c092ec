/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578042929_b6448f8de2$18 implements Runnable {
    
    final Shoutcastradio_1578042929_b6448f8de2 this$0;
    
    Shoutcastradio_1578042929_b6448f8de2$18(final Shoutcastradio_1578042929_b6448f8de2 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
