/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * outer object as the context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578020740_caf20679d8$18 implements Runnable
{
    final Shoutcastradio_1578020740_caf20679d8 outer;

    Shoutcastradio_1578020740_caf20679d8$18(final Shoutcastradio_1578020740_caf20679d8 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
