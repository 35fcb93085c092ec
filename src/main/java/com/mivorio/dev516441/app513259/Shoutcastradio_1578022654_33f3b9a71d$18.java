/*
 * Removes dialog 3 from the activity and shows the unable_to_get_track_info message as a toast of
 * duration 1, which is Toast.LENGTH_LONG.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578022654_33f3b9a71d$18 implements Runnable {
    final /* synthetic */ Shoutcastradio_1578022654_33f3b9a71d this$0;
    
     Shoutcastradio_1578022654_33f3b9a71d$18(final Shoutcastradio_1578022654_33f3b9a71d this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
