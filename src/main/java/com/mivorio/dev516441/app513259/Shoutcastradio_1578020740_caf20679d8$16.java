/*
 * When track info arrives, it removes dialog 3, fills the outer object's track fields from the
 * item and the info, marks info as requested and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020740_caf20679d8$16 implements TrackInfoListener
{
    final Shoutcastradio_1578020740_caf20679d8 outer;
    final AudioItem item;

    Shoutcastradio_1578020740_caf20679d8$16(final Shoutcastradio_1578020740_caf20679d8 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        Shoutcastradio_1578020740_caf20679d8.access$5200(outer);
        outer.trackTitle = item.title;
        // A null trackInfo sets artist, album and genre to empty strings, so the dialog never
        // shows values left over from an earlier track.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        }
        else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Shoutcastradio_1578020740_caf20679d8.access$5000(outer);
        // The flag is set only after every field is filled and access$5000 has run, and before
        // access$5400 and showDialog.
        outer.trackInfoRequested = true;
        Shoutcastradio_1578020740_caf20679d8.access$5400(outer);
        outer.showDialog(2);
    }
}
