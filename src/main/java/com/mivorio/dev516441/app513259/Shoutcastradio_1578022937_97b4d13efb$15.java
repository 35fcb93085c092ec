/*
 * Listener that hands fetched stream metadata for one AudioItem back to the outer
 * Shoutcastradio_1578022937_97b4d13efb instance through access$3100.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022937_97b4d13efb$15
  implements MetadataFetcher.Listener
{
  final Shoutcastradio_1578022937_97b4d13efb this$0;
  final AudioItem val$item;

  Shoutcastradio_1578022937_97b4d13efb$15(Shoutcastradio_1578022937_97b4d13efb activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
    
  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    Shoutcastradio_1578022937_97b4d13efb.access$3100(this$0, val$item, metadata);
  }
  
  @Override
  public final void onError(String html, int error)
  {
    // Only error codes -3 and -1 keep the returned HTML in lastBadHtml; every other error is
    // ignored.
    if ((error == -3) || (error == -1)) {
      this$0.lastBadHtml = html;
    }
  }
}
