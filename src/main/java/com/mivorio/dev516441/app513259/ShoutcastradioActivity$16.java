/*
 * Fills the activity's track-info fields from a TrackInfo result and the captured AudioItem, then
 * removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class ShoutcastradioActivity$16
    implements InfoCallback
{

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$16(ShoutcastradioActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onInfo(TrackInfo info)
    {
        this$0.removeDialog(3);
        // clearTrackInfo runs first, and the title and description come from the item whether or
        // not info is present.
        this$0.clearTrackInfo();
        this$0.trackInfoTitle = val$item.title;
        // A null info still opens the dialog, with artist, album and year set to empty strings.
        if(info != null)
        {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        // The view is updated only after every track-info field above has been assigned.
        this$0.updateTrackInfoView();
        this$0.showingTrackInfo = true;
        this$0.prepareTrackInfoDialog();
        this$0.showDialog(2);
    }
}
