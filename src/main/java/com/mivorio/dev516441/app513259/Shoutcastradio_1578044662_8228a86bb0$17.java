/*
 * Shows dialog 2 for one audio item using only its title and description, with every track field
 * cleared, after removing dialog 3.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044662_8228a86bb0$17 implements Runnable {
  final Shoutcastradio_1578044662_8228a86bb0 this$0;
  final AudioItem val$a;

  Shoutcastradio_1578044662_8228a86bb0$17(Shoutcastradio_1578044662_8228a86bb0 activity, AudioItem audioItem) {
    this$0 = activity;
    val$a = audioItem;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Shoutcastradio_1578044662_8228a86bb0.access$5200(this$0);
    // Unlike the track-info callback, access$5400 runs here before the dialog fields are set and
    // before trackInfoReady becomes true.
    Shoutcastradio_1578044662_8228a86bb0.access$5400(this$0);
    this$0.dialogItemTitle = val$a.title;
    this$0.dialogTrackTitle = "";
    this$0.dialogTrackArtist = "";
    this$0.dialogTrackAlbum = "";
    this$0.dialogTrackExtra = "";
    this$0.dialogItemDescription = val$a.description;
    Shoutcastradio_1578044662_8228a86bb0.access$5000(this$0);
    this$0.trackInfoReady = true;
    this$0.showDialog(2);
  }
}
