/*
 * Runnable that drops dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class ShoutcastTrackInfoErrorTask implements Runnable {
    final Shoutcastradio_1578017945_83a315656b activity;
    ShoutcastTrackInfoErrorTask(Shoutcastradio_1578017945_83a315656b activity) { this.activity=activity; }
    @Override
    public final void run() {
        activity.removeDialog(3);
        // The duration value 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
