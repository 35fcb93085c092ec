/*
 * Shows the owner's info dialog 2 with the result of a track info lookup for one item. It
 * dismisses dialog 3, clears the cached fields and takes the title and description from the item
 * and the artist, album and year from the info. It then refreshes the views before showing the
 * dialog.
 */
package com.mivorio.dev516441.app513259;

final class TrackInfoReceiver implements InfoCallback {
  @Override
  public final void onInfo(TrackInfo info){
    outer.removeDialog(3);
    Shoutcastradio_1578022081_96857beb54.clearInfoCache(outer);
    outer.infoTitle = item.title;
    // A null result leaves artist, album and year empty instead of failing on the dereference.
    if (info != null){
      outer.infoArtist = info.artist;
      outer.infoAlbum = info.album;
      outer.infoYear = info.year;
    }
    else{
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoYear = "";
    }	
    outer.infoShoutcast = "";
    outer.infoDescription = item.description;
    Shoutcastradio_1578022081_96857beb54.populateInfoFields(outer);
    outer.showingTrackInfo = true;
    Shoutcastradio_1578022081_96857beb54.refreshInfoViews(outer);
    outer.showDialog(2);
  }	
  TrackInfoReceiver(Shoutcastradio_1578022081_96857beb54 owner, AudioItem item){
    this.outer = owner;
    this.item = item;
  }
  final Shoutcastradio_1578022081_96857beb54 outer;
  final AudioItem item;
}
