/*
 * Fills the owner's track-info fields for one audio item from the looked-up details, then swaps
 * dialog 3 for dialog 2. Title and description always come from the item itself.
 */
package com.mivorio.dev516441.app513259;

final class ShoutcastradioInfoCallback implements InfoCallback {

    final Shoutcastradio_1578022997_35cbe32389 owner;
    final AudioItem item;

    ShoutcastradioInfoCallback(Shoutcastradio_1578022997_35cbe32389 shoutcastradio, AudioItem audioitem) {
        owner = shoutcastradio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.trackInfoTitle = item.title;
        // A null result still shows the dialog, with artist, album and year left blank.
        if (trackinfo != null) {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.prepareTrackInfoView();
        owner.showingTrackInfo = true;
        owner.dismissTrackInfoLoading();
        owner.showDialog(2);
    }
}
