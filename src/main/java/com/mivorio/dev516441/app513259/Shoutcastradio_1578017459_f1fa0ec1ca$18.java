/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a toast; the literal 1 passed
 * as duration equals Toast.LENGTH_LONG.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578017459_f1fa0ec1ca$18
    implements Runnable
{
    final Shoutcastradio_1578017459_f1fa0ec1ca this$0;

    Shoutcastradio_1578017459_f1fa0ec1ca$18(Shoutcastradio_1578017459_f1fa0ec1ca activity)
    {
        this$0 = activity;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
