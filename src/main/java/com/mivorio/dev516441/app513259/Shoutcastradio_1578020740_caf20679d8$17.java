/*
 * The fallback when no track info is available: it removes dialog 3, blanks artist, album, genre
 * and comment, takes the title and description from the item, and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020740_caf20679d8$17 implements Runnable
{
    final Shoutcastradio_1578020740_caf20679d8 outer;
    final AudioItem item;

    Shoutcastradio_1578020740_caf20679d8$17(final Shoutcastradio_1578020740_caf20679d8 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Shoutcastradio_1578020740_caf20679d8.access$5200(outer);
        // Unlike the listener version, this calls access$5400 before the fields are filled and
        // before trackInfoRequested is set.
        Shoutcastradio_1578020740_caf20679d8.access$5400(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Shoutcastradio_1578020740_caf20679d8.access$5000(outer);
        outer.trackInfoRequested = true;
        outer.showDialog(2);
    }
}
