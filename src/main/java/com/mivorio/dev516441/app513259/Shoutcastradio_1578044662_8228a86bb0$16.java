/*
 * Callback that copies the track info for one audio item into the activity's dialog fields, then
 * removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044662_8228a86bb0$16 implements InfoCallback {
  final Shoutcastradio_1578044662_8228a86bb0 this$0;
  final AudioItem val$a;

  Shoutcastradio_1578044662_8228a86bb0$16(Shoutcastradio_1578044662_8228a86bb0 activity, AudioItem audioItem) {
    this$0 = activity;
    val$a = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this$0.removeDialog(3);
    Shoutcastradio_1578044662_8228a86bb0.access$5200(this$0);
    this$0.dialogItemTitle = val$a.title;
    // A null trackInfo still shows the dialog, with an empty track title, artist and album, so no
    // values from an earlier item are left behind.
    if (trackInfo != null) {
      this$0.dialogTrackTitle = trackInfo.title;
      this$0.dialogTrackArtist = trackInfo.artist;
      this$0.dialogTrackAlbum = trackInfo.album;
    } else {
      this$0.dialogTrackTitle = "";
      this$0.dialogTrackArtist = "";
      this$0.dialogTrackAlbum = "";
    }
    this$0.dialogTrackExtra = "";
    this$0.dialogItemDescription = val$a.description;
    Shoutcastradio_1578044662_8228a86bb0.access$5000(this$0);
    // Set only after every dialog field is filled, and before access$5400 and showDialog run.
    this$0.trackInfoReady = true;
    Shoutcastradio_1578044662_8228a86bb0.access$5400(this$0);
    this$0.showDialog(2);
  }
}
