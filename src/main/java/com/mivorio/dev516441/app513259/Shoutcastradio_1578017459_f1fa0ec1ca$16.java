/*
 * Fills the activity's track-info fields from one AudioItem and the loaded TrackInfo, then swaps
 * dialog 3 for dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578017459_f1fa0ec1ca$16
    implements InfoCallback
{
    final Shoutcastradio_1578017459_f1fa0ec1ca this$0;
    final AudioItem val$item;

    Shoutcastradio_1578017459_f1fa0ec1ca$16(Shoutcastradio_1578017459_f1fa0ec1ca activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        this$0.initTrackInfoLayout();
        this$0.trackInfoTitle = val$item.title;
        // A null result still shows the dialog, with artist, album and year set to empty strings
        // instead of left over from an earlier item.
        if (trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        // The layout is updated only after all fields are set, and showingTrackInfo is raised
        // before showDialog(2).
        this$0.updateTrackInfoLayout();
        this$0.showingTrackInfo = true;
        this$0.setLandscape();
        this$0.showDialog(2);
    }
}
