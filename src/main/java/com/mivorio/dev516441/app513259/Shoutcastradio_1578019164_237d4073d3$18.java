/*
 * A Runnable that removes dialog 3 and shows a toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578019164_237d4073d3$18 implements Runnable
{
    final Shoutcastradio_1578019164_237d4073d3 this$0;
    
    Shoutcastradio_1578019164_237d4073d3$18(Shoutcastradio_1578019164_237d4073d3 activity)
    {
        this.this$0 = activity;
        
    }
    
    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        // The duration argument 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
