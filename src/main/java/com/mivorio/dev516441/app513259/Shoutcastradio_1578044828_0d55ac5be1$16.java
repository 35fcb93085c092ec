/*
 * Callback that fills the outer screen's track-info fields for one AudioItem when info arrives,
 * removing dialog 3 first and showing dialog 2 last. The title and description always come from
 * the item. Artist, album and year come from the TrackInfo, or become empty strings when it is
 * null, and the Shoutcast field is always cleared.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044828_0d55ac5be1$16 implements InfoCallback {
  final AudioItem item;
  final Shoutcastradio_1578044828_0d55ac5be1 this$0;

  Shoutcastradio_1578044828_0d55ac5be1$16(final Shoutcastradio_1578044828_0d55ac5be1 this$0, final AudioItem audioitem) {
    super();
    this.this$0 = this$0;
    this.item = audioitem;
  }

  @Override
  public final void onInfo(final TrackInfo trackinfo) {
    this$0.removeDialog(3);
    Shoutcastradio_1578044828_0d55ac5be1.access$5200(this$0);
    this$0.trackInfoTitle = item.title;
    if (trackinfo != null) {
      this$0.trackInfoArtist = trackinfo.artist;
      this$0.trackInfoAlbum = trackinfo.album;
      this$0.trackInfoYear = trackinfo.year;
    }
    else {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Shoutcastradio_1578044828_0d55ac5be1.access$5000(this$0);
    this$0.showingTrackInfo = true;
    Shoutcastradio_1578044828_0d55ac5be1.access$5400(this$0);
    this$0.showDialog(2);
  }
}
