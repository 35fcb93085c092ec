/*
 * Track listener bound to one AudioItem and its outer screen. It passes statistics, together with
 * the item, to the outer class's access$3100, and keeps a result string in lastBadHtml only for
 * codes -3 and -1.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044828_0d55ac5be1$15 implements StreamInfoTask.TrackListener {
  final AudioItem item;
  final Shoutcastradio_1578044828_0d55ac5be1 this$0;

  Shoutcastradio_1578044828_0d55ac5be1$15(final Shoutcastradio_1578044828_0d55ac5be1 this$0, final AudioItem audioitem) {
    super();
    this.this$0 = this$0;
    this.item = audioitem;
  }

  @Override
  public final void onStats(final ShoutcastStats shoutcaststats) {
    Shoutcastradio_1578044828_0d55ac5be1.access$3100(this$0, item, shoutcaststats);
  }

  @Override
  public final void onResult(String s, int code) {
    if (code == -3 || code == -1) {
      this$0.lastBadHtml = s;
    }
  }
}
