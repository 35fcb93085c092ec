/*
 * Callback that fills the outer object's track-info fields for one AudioItem and then shows dialog
 * 2, after removing dialog 3. When trackinfo is null, artist, title and album become empty
 * strings, while the item's own title and description are used either way.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021344_81ea0a66c9$16
    implements com.mivorio.dev516441.app513259.InfoCallback
{

    final Shoutcastradio_1578021344_81ea0a66c9 outer;
    final AudioItem item;

    @Override
    public final void onInfoReceived(TrackInfo trackinfo)
    {
        // Dialog 3 is removed first, so it is never shown together with dialog 2.
        outer.removeDialog(3);
        Shoutcastradio_1578021344_81ea0a66c9.access$5200(outer);
        outer.infoItemTitle = item.title;
        if(trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoTitle = trackinfo.title;
            outer.infoAlbum = trackinfo.album;
        } else
        {
            outer.infoArtist = "";
            outer.infoTitle = "";
            outer.infoAlbum = "";
        }
        // infoDetails is always cleared, whether or not track info arrived.
        outer.infoDetails = "";
        outer.infoItemDescription = item.description;
        Shoutcastradio_1578021344_81ea0a66c9.access$5000(outer);
        outer.trackInfoShown = true;
        Shoutcastradio_1578021344_81ea0a66c9.access$5400(outer);
        // showDialog(2) comes last, after every info field and trackInfoShown have been assigned.
        outer.showDialog(2);
    }

    Shoutcastradio_1578021344_81ea0a66c9$16(Shoutcastradio_1578021344_81ea0a66c9 shoutcastradio_1578021344_81ea0a66c9, AudioItem audioitem)
    {
        outer = shoutcastradio_1578021344_81ea0a66c9;
        item = audioitem;
    }
}
