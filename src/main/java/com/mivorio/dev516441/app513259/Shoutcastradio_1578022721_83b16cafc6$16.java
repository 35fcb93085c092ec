/*
 * Callback run when track info for a captured item arrives: it removes dialog 3 and fills the
 * activity's trackInfo fields, using empty artist, album and year when the info is null, then sets
 * showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022721_83b16cafc6$16 implements InfoCallback {
  final Shoutcastradio_1578022721_83b16cafc6 this$0;
  
  final AudioItem val$item;
  
  Shoutcastradio_1578022721_83b16cafc6$16(Shoutcastradio_1578022721_83b16cafc6 paramAudioRadioActivity, AudioItem paramAudioItem) {
    this$0 = paramAudioRadioActivity;
    val$item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfoLoaded(TrackInfo paramTrackInfo) {
    this$0.removeDialog(3);
    Shoutcastradio_1578022721_83b16cafc6.access$5200(this$0);
    this$0.trackInfoTitle = val$item.title;
    // Title and description always come from the item, not from the loaded info.
    if (paramTrackInfo != null) {
      this$0.trackInfoArtist = paramTrackInfo.artist;
      this$0.trackInfoAlbum = paramTrackInfo.album;
      this$0.trackInfoYear = paramTrackInfo.year;
    } else {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    } 
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    Shoutcastradio_1578022721_83b16cafc6.access$5000(this$0);
    this$0.showingTrackInfo = true;
    Shoutcastradio_1578022721_83b16cafc6.access$5400(this$0);
    this$0.showDialog(2);
  }
}
