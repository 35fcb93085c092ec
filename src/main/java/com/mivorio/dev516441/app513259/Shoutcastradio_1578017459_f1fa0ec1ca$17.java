/*
 * Shows the track-info dialog for one AudioItem with only its title and description, every other
 * field empty; unlike Shoutcastradio_1578017459_f1fa0ec1ca$16, it calls setLandscape before
 * filling the fields.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578017459_f1fa0ec1ca$17
    implements Runnable
{
    final Shoutcastradio_1578017459_f1fa0ec1ca this$0;
    final AudioItem val$item;

    Shoutcastradio_1578017459_f1fa0ec1ca$17(Shoutcastradio_1578017459_f1fa0ec1ca activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.initTrackInfoLayout();
        this$0.setLandscape();
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        // Fields are filled before updateTrackInfoLayout, and dialog 2 opens last.
        this$0.updateTrackInfoLayout();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
