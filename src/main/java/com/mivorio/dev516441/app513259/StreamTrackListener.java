/*
 * Handles a stream stats lookup for one item: stats go to the owner's showTrackInfo. For error
 * codes -3 or -1 the returned HTML is kept in lastBadHtml, and other errors are ignored.
 */
package com.mivorio.dev516441.app513259;

final class StreamTrackListener implements StreamInfoTask.TrackListener {
  StreamTrackListener(Shoutcastradio_1578022081_96857beb54 owner, AudioItem item) {
    this.outer = owner;
    this.item = item;
  }

  @Override
  public final void onStats(ShoutcastStats stats) {
    Shoutcastradio_1578022081_96857beb54.showTrackInfo(outer, item, stats);
  }

  @Override
  public final void onError(String html, int statsEngineError) {
    if (statsEngineError==-3 || statsEngineError == -1) outer.lastBadHtml = html;
  }

  final Shoutcastradio_1578022081_96857beb54 outer;
  final AudioItem item;
}
