/*
 * Removes the outer screen's dialog 3 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578044828_0d55ac5be1$18 implements Runnable {
  final Shoutcastradio_1578044828_0d55ac5be1 this$0;

  Shoutcastradio_1578044828_0d55ac5be1$18(final Shoutcastradio_1578044828_0d55ac5be1 this$0) {
    super();
    this.this$0 = this$0;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
