/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578042800_dc4f48aa79$18
        implements Runnable

{

    final Shoutcastradio_1578042800_dc4f48aa79 outer;


    Shoutcastradio_1578042800_dc4f48aa79$18(Shoutcastradio_1578042800_dc4f48aa79 shoutcastradio_1578042800_dc4f48aa)
    {
        outer = shoutcastradio_1578042800_dc4f48aa;
    }


    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG, and the outer instance serves as the Context.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
