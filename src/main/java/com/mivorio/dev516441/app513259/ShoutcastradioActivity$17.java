/*
 * Shows the track-info dialog for the captured AudioItem using only its title and description,
 * with artist, album, year and shoutcast left empty.
 */
package com.mivorio.dev516441.app513259;

final class ShoutcastradioActivity$17
    implements Runnable
{

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$17(ShoutcastradioActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before the fields are reset and dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.updateTrackInfoView();
        this$0.showingTrackInfo = true;
        this$0.prepareTrackInfoDialog();
        this$0.showDialog(2);
    }
}
