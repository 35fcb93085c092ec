/*
 * Handles a track info result for one audio item: it removes dialog 3, fills the outer instance's
 * trackInfo fields from the item and the result, marks the info available, and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042800_dc4f48aa79$16
        implements TrackInfoListener

{

    final Shoutcastradio_1578042800_dc4f48aa79 outer;

    final AudioItem item;


    Shoutcastradio_1578042800_dc4f48aa79$16(Shoutcastradio_1578042800_dc4f48aa79 shoutcastradio_1578042800_dc4f48aa, AudioItem audioitem)
    {
        outer = shoutcastradio_1578042800_dc4f48aa;
        item = audioitem;
    }


    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Shoutcastradio_1578042800_dc4f48aa79.access$5200(outer);
        outer.trackInfoItemTitle = item.title;
        // A null result sets artist, title and album to empty strings, so the dialog still opens
        // with the item's own title and description.
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoTitle = trackinfo.title;
            outer.trackInfoAlbum = trackinfo.album;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoTitle = "";
            outer.trackInfoAlbum = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1578042800_dc4f48aa79.access$5000(outer);
        // Set only after every trackInfo field has been filled, and before dialog 2 is shown.
        outer.trackInfoAvailable = true;
        Shoutcastradio_1578042800_dc4f48aa79.access$5400(outer);
        outer.showDialog(2);
    }
}
