/*
 * Listener built with an audio item that hands finished stream stats, together with that item, to
 * the outer activity's access$3100. It records the failing URL in lastFailedUrl only for error
 * codes -3 and -1, and ignores other codes.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022721_83b16cafc6$15 implements StreamInfoTask.TrackListener {
  final Shoutcastradio_1578022721_83b16cafc6 this$0;
  
  final AudioItem val$item;
  
  Shoutcastradio_1578022721_83b16cafc6$15(Shoutcastradio_1578022721_83b16cafc6 paramAudioRadioActivity, AudioItem paramAudioItem) {
    this$0 = paramAudioRadioActivity;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfoReady(ShoutcastStats paramShoutcastStats) {
    Shoutcastradio_1578022721_83b16cafc6.access$3100(this$0, val$item, paramShoutcastStats);
  }
  
  @Override
  public final void onTrackInfoError(String paramString, int paramInt) {
    if (paramInt == -3 || paramInt == -1)
      this$0.lastFailedUrl = paramString; 
  }
}
