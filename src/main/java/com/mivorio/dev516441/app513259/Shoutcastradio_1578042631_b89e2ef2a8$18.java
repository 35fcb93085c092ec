package com.mivorio.dev516441.app513259;

import android.widget.Toast;

// closes the progress dialog and shows a toast to say we can't get the details
final class Shoutcastradio_1578042631_b89e2ef2a8$18
        implements Runnable
{
    final Shoutcastradio_1578042631_b89e2ef2a8 this$0;

    Shoutcastradio_1578042631_b89e2ef2a8$18(Shoutcastradio_1578042631_b89e2ef2a8 activity)
    {
        this.this$0 = activity;
    }

    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
