/*
 * Shows the track-info dialog for one AudioItem with only its title and description, blanking
 * artist, album, year and the Shoutcast field.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044611_4ba1ef7575$17 implements Runnable {
  final Shoutcastradio_1578044611_4ba1ef7575 this$0;
  final AudioItem val$item;

  Shoutcastradio_1578044611_4ba1ef7575$17(Shoutcastradio_1578044611_4ba1ef7575 activity, AudioItem item) {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Shoutcastradio_1578044611_4ba1ef7575.access$5200(this$0);
    // Here access$5400 runs before the fields are filled, whereas the InfoCallback path calls it
    // after access$5000.
    Shoutcastradio_1578044611_4ba1ef7575.access$5400(this$0);
    this$0.trackInfoTitle = val$item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    Shoutcastradio_1578044611_4ba1ef7575.access$5000(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
