/*
 * Callback that fills the activity's info fields for one audio item from the metadata it receives
 * and then shows dialog 2, after first removing dialog 3 and calling access$5200. The name and URL
 * always come from the item, and the comment is always cleared.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021708_0d3f2b967b$16 implements com.mivorio.dev516441.app513259.InfoCallback {
    Shoutcastradio_1578021708_0d3f2b967b$16(com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b activity, com.mivorio.dev516441.app513259.AudioItem audioItem)
    {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(com.mivorio.dev516441.app513259.TrackInfo info)
    {
        this.outer.removeDialog(3);
        com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.access$5200(this.outer);
        this.outer.infoName = this.item.name;
        // Null metadata gives empty strings for artist, title and album rather than nulls.
        if (info == null) {
            this.outer.infoArtist = "";
            this.outer.infoTitle = "";
            this.outer.infoAlbum = "";
        } else {
            this.outer.infoArtist = info.artist;
            this.outer.infoTitle = info.title;
            this.outer.infoAlbum = info.album;
        }
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.access$5000(this.outer);
        // trackInfoShown is set after access$5000 and before access$5400 and the dialog.
        this.outer.trackInfoShown = true;
        com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.access$5400(this.outer);
        this.outer.showDialog(2);
        return;
    }

    final com.mivorio.dev516441.app513259.AudioItem item;
    final com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b outer;
}
