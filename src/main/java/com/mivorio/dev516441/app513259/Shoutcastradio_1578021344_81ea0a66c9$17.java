/*
 * Runnable that clears the track fields on the outer object, fills in only the item's title and
 * description, and shows dialog 2 in place of dialog 3.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021344_81ea0a66c9$17
    implements Runnable
{

    final Shoutcastradio_1578021344_81ea0a66c9 outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1578021344_81ea0a66c9.access$5200(outer);
        // Unlike the InfoCallback in Shoutcastradio_1578021344_81ea0a66c9$16, access$5400 is
        // called here before the fields are assigned rather than after access$5000.
        Shoutcastradio_1578021344_81ea0a66c9.access$5400(outer);
        outer.infoItemTitle = item.title;
        outer.infoArtist = "";
        outer.infoTitle = "";
        outer.infoAlbum = "";
        outer.infoDetails = "";
        outer.infoItemDescription = item.description;
        Shoutcastradio_1578021344_81ea0a66c9.access$5000(outer);
        // trackInfoShown is set before showDialog(2), in the same order as in
        // Shoutcastradio_1578021344_81ea0a66c9$16.
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }

    Shoutcastradio_1578021344_81ea0a66c9$17(Shoutcastradio_1578021344_81ea0a66c9 shoutcastradio_1578021344_81ea0a66c9, AudioItem audioitem)
    {
        outer = shoutcastradio_1578021344_81ea0a66c9;
        item = audioitem;
    }
}
