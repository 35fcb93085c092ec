/*
 * Fills the outer screen's track-info fields for one AudioItem without looked-up info. The title
 * and description come from the item, and the artist, album, year and Shoutcast fields are set to
 * empty strings. It then marks track info as showing and opens dialog 2, after first removing
 * dialog 3.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044828_0d55ac5be1$17 implements Runnable {
  final AudioItem item;
  final Shoutcastradio_1578044828_0d55ac5be1 this$0;

  Shoutcastradio_1578044828_0d55ac5be1$17(final Shoutcastradio_1578044828_0d55ac5be1 this$0, final AudioItem audioitem) {
    super();
    this.this$0 = this$0;
    this.item = audioitem;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Shoutcastradio_1578044828_0d55ac5be1.access$5200(this$0);
    Shoutcastradio_1578044828_0d55ac5be1.access$5400(this$0);
    this$0.trackInfoTitle = item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Shoutcastradio_1578044828_0d55ac5be1.access$5000(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
