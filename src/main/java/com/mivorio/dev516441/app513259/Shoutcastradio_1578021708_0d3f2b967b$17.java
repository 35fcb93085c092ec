/*
 * Runnable that removes dialog 3 and shows dialog 2 for an item without metadata, with its name
 * and URL and empty artist, title, album and comment.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021708_0d3f2b967b$17 implements Runnable {
    Shoutcastradio_1578021708_0d3f2b967b$17(com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b activity, com.mivorio.dev516441.app513259.AudioItem audioItem)
    {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.outer.removeDialog(3);
        com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.access$5200(this.outer);
        // Unlike the metadata callback, access$5400 runs before the fields are filled and before
        // trackInfoShown is set.
        com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.access$5400(this.outer);
        this.outer.infoName = this.item.name;
        this.outer.infoArtist = "";
        this.outer.infoTitle = "";
        this.outer.infoAlbum = "";
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.access$5000(this.outer);
        this.outer.trackInfoShown = true;
        this.outer.showDialog(2);
        return;
    }

    final com.mivorio.dev516441.app513259.AudioItem item;
    final com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b outer;
}
