/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on the owner.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578022123_86fc2644a7$18 implements Runnable {
    final Shoutcastradio_1578022123_86fc2644a7 owner;

    Shoutcastradio_1578022123_86fc2644a7$18(Shoutcastradio_1578022123_86fc2644a7 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
