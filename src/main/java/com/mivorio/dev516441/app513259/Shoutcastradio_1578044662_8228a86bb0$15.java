/*
 * Listener bound to one activity and one audio item. Stats are passed to the activity's
 * access$3100 along with that item, and message text is kept as lastStatusMessage only for codes
 * -3 and -1.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044662_8228a86bb0$15 implements StreamInfoTask.TrackListener {
  final Shoutcastradio_1578044662_8228a86bb0 this$0;
  final AudioItem val$a;

  Shoutcastradio_1578044662_8228a86bb0$15(Shoutcastradio_1578044662_8228a86bb0 activity, AudioItem audioItem) {
    this$0 = activity;
    val$a = audioItem;
  }

  @Override
  public final void onStats(ShoutcastStats shoutcastStats) {
    Shoutcastradio_1578044662_8228a86bb0.access$3100(this$0, val$a, shoutcastStats);
  }

  @Override
  public final void onMessage(String str, int i) {
    if (i == -3 || i == -1) {
      this$0.lastStatusMessage = str;
    }
  }
}
