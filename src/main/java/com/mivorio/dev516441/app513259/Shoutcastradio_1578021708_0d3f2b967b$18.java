/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast over the
 * activity.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021708_0d3f2b967b$18 implements Runnable {
    Shoutcastradio_1578021708_0d3f2b967b$18(com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b activity)
    {
        this.outer = activity;
    }

    @Override
    public final void run()
    {
        this.outer.removeDialog(3);
        // The duration argument 1 is Toast.LENGTH_LONG.
        android.widget.Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
        return;
    }

    final com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b outer;
}
