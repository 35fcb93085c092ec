/*
 * Runnable that removes dialog 3 on the outer object and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578021344_81ea0a66c9$18
    implements Runnable
{

    final Shoutcastradio_1578021344_81ea0a66c9 outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The outer object is passed as the Context for the toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }

    Shoutcastradio_1578021344_81ea0a66c9$18(Shoutcastradio_1578021344_81ea0a66c9 shoutcastradio_1578021344_81ea0a66c9)
    {
        outer = shoutcastradio_1578021344_81ea0a66c9;
    }
}
