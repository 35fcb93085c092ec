/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved, using the
 * outer instance as the toast's context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

// Reports that the track info could not be retrieved.
final class Shoutcastradio_1578020861_99bc191580$18
        implements Runnable {
    final Shoutcastradio_1578020861_99bc191580 this$0;

    Shoutcastradio_1578020861_99bc191580$18(
            Shoutcastradio_1578020861_99bc191580 outer) {
        this.this$0 = outer;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
