/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast (duration 1 is
 * Toast.LENGTH_LONG).
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578044662_8228a86bb0$18 implements Runnable {
  final Shoutcastradio_1578044662_8228a86bb0 this$0;

  Shoutcastradio_1578044662_8228a86bb0$18(Shoutcastradio_1578044662_8228a86bb0 activity) {
    this$0 = activity;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
