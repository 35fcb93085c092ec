/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, without changing
 * any track-info fields.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class ShoutcastradioActivity$18
    implements Runnable
{

    final ShoutcastradioActivity this$0;

    ShoutcastradioActivity$18(ShoutcastradioActivity activity)
    {
        this$0 = activity;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
