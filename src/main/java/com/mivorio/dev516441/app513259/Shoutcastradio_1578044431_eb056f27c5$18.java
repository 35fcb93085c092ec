/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

    final class Shoutcastradio_1578044431_eb056f27c5$18
        implements Runnable
    {

        @Override
        public final void run()
        {
            this$0.removeDialog(3);
            // A duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
        }

        final Shoutcastradio_1578044431_eb056f27c5 this$0;

            Shoutcastradio_1578044431_eb056f27c5$18(Shoutcastradio_1578044431_eb056f27c5 activity)
            {
                this$0 = activity;
            }
    }
