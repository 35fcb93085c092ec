/*
 * Runnable that shows dialog 2 for one audio item without track details: it removes dialog 3,
 * calls outer helpers, fills the trackInfo fields with the item's title and description and empty
 * artist, title, album and comment, and then marks the info available.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042800_dc4f48aa79$17
        implements Runnable

{

    final Shoutcastradio_1578042800_dc4f48aa79 outer;

    final AudioItem item;


    Shoutcastradio_1578042800_dc4f48aa79$17(Shoutcastradio_1578042800_dc4f48aa79 shoutcastradio_1578042800_dc4f48aa, AudioItem audioitem)
    {
        outer = shoutcastradio_1578042800_dc4f48aa;
        item = audioitem;
    }


    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1578042800_dc4f48aa79.access$5200(outer);
        // Unlike the track info listener, this calls access$5400 before the fields are filled
        // rather than after.
        Shoutcastradio_1578042800_dc4f48aa79.access$5400(outer);
        outer.trackInfoItemTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoTitle = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1578042800_dc4f48aa79.access$5000(outer);
        outer.trackInfoAvailable = true;
        outer.showDialog(2);
    }
}
