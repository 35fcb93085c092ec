/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578022937_97b4d13efb$18
  implements Runnable
{
  final Shoutcastradio_1578022937_97b4d13efb this$0;

  Shoutcastradio_1578022937_97b4d13efb$18(Shoutcastradio_1578022937_97b4d13efb activity)
  {
    this$0 = activity;
  }
    
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
