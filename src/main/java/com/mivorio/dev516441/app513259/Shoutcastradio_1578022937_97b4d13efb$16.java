/*
 * Fills the outer instance's track-info fields when a TrackInfo lookup answers, then removes
 * dialog 3 and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022937_97b4d13efb$16
  implements TrackInfoListener
{
  final Shoutcastradio_1578022937_97b4d13efb this$0;
  final AudioItem val$item;

  Shoutcastradio_1578022937_97b4d13efb$16(Shoutcastradio_1578022937_97b4d13efb activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
    
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);
    Shoutcastradio_1578022937_97b4d13efb.access$5200(this$0);
    this$0.trackInfoTitle = val$item.title;
    // A null result blanks artist, album and year; the title and description come from the item in
    // both cases, and the shoutcast field is cleared.
    if (trackInfo == null)
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    else
    {
      this$0.trackInfoArtist = trackInfo.artist;
      this$0.trackInfoAlbum = trackInfo.album;
      this$0.trackInfoYear = trackInfo.year;
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    Shoutcastradio_1578022937_97b4d13efb.access$5000(this$0);
    // showingTrackInfo is set before access$5400 and showDialog(2) run.
    this$0.showingTrackInfo = true;
    Shoutcastradio_1578022937_97b4d13efb.access$5400(this$0);
    this$0.showDialog(2);
  }
}
