/*
 * Fills the activity's track-info fields for one AudioItem once track info arrives, then swaps
 * dialog 3 for dialog 2 to show them.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044611_4ba1ef7575$16 implements InfoCallback {
  final Shoutcastradio_1578044611_4ba1ef7575 this$0;
  final AudioItem val$item;

  Shoutcastradio_1578044611_4ba1ef7575$16(Shoutcastradio_1578044611_4ba1ef7575 activity, AudioItem item) {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo) {
    // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
    this$0.removeDialog(3);
    Shoutcastradio_1578044611_4ba1ef7575.access$5200(this$0);
    this$0.trackInfoTitle = val$item.title;
    // Without track info, artist, album and year are blanked, so the dialog still shows the item's
    // title and description.
    if (trackinfo != null) {
      this$0.trackInfoArtist = trackinfo.artist;
      this$0.trackInfoAlbum = trackinfo.album;
      this$0.trackInfoYear = trackinfo.year;
    } else {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    Shoutcastradio_1578044611_4ba1ef7575.access$5000(this$0);
    this$0.showingTrackInfo = true;
    Shoutcastradio_1578044611_4ba1ef7575.access$5400(this$0);
    this$0.showDialog(2);
  }
}
