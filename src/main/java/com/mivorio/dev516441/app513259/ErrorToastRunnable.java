/*
 * When run, dismisses the owner's dialog 3 and shows a long toast saying the track info could not
 * be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
  @Override
  public final void run(){
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
  ErrorToastRunnable(Shoutcastradio_1578022081_96857beb54 owner){
    outer = owner;
  }
  final Shoutcastradio_1578022081_96857beb54 outer;
}
