/*
 * Closes dialog 3 and tells the user, in a long toast, that track details could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class ShoutcastradioToastRunnable implements Runnable {

    final Shoutcastradio_1578022997_35cbe32389 owner;

    ShoutcastradioToastRunnable(Shoutcastradio_1578022997_35cbe32389 shoutcastradio) {
        owner = shoutcastradio;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
