/*
 * Shows the owner's info dialog 2 for an item that has no looked-up details. It dismisses dialog
 * 3, clears the cached info, takes the title and description from the item and empties the other
 * fields. It then marks track info as showing and refreshes the views before showing the dialog.
 */
package com.mivorio.dev516441.app513259;

final class InfoRunnable implements Runnable {
  @Override
  public final void run(){
    outer.removeDialog(3);
    Shoutcastradio_1578022081_96857beb54.clearInfoCache(outer);
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoYear = "";
    outer.infoShoutcast = "";
    outer.infoDescription = item.description;
    Shoutcastradio_1578022081_96857beb54.populateInfoFields(outer);
    outer.showingTrackInfo = true;
    Shoutcastradio_1578022081_96857beb54.refreshInfoViews(outer);
    outer.showDialog(2);
  }	
  InfoRunnable(Shoutcastradio_1578022081_96857beb54 owner, AudioItem item){
    outer = owner;
    this.item = item;
  }
  final Shoutcastradio_1578022081_96857beb54 outer;
  final AudioItem item;
}
