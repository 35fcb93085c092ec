/*
 * Shows the track-info dialog for one audio item using only the item's own title and description,
 * with every other track-info field set to an empty string.
 */
package com.mivorio.dev516441.app513259;

final class ShoutcastradioRefreshRunnable implements Runnable {

    final Shoutcastradio_1578022997_35cbe32389 owner;
    final AudioItem item;

    ShoutcastradioRefreshRunnable(Shoutcastradio_1578022997_35cbe32389 shoutcastradio, AudioItem audioitem) {
        owner = shoutcastradio;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.dismissTrackInfoLoading();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // The view is prepared only after every field is set, and showingTrackInfo is raised
        // before the dialog opens.
        owner.prepareTrackInfoView();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
