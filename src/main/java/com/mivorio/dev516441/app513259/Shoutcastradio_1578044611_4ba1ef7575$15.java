/*
 * Track listener bound to one AudioItem: resolved stream stats go with that item to the activity's
 * access$3100 helper, while stream errors may record the failing URL.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044611_4ba1ef7575$15 implements StreamInfoTask.TrackListener {

  final Shoutcastradio_1578044611_4ba1ef7575 this$0;

  final AudioItem val$item;

  Shoutcastradio_1578044611_4ba1ef7575$15(Shoutcastradio_1578044611_4ba1ef7575 activity, AudioItem item) {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onStreamResolved(ShoutcastStats shoutcaststats) {
    Shoutcastradio_1578044611_4ba1ef7575.access$3100(this$0, val$item, shoutcaststats);
  }

  @Override
  public final void onStreamError(String url, int i) {
    // Only codes -3 and -1 store the URL in lastBadUrl; any other code is ignored.
    if (i == -3 || i == -1)
    {
      this$0.lastBadUrl = url;
    }
  }
}
