/*
 * Fills the activity's track-info fields for one item once a lookup returns, then shows dialog 2
 * after removing dialog 3. Title and description always come from the item; artist, album and year
 * come from the result.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042566_47dac978d8$16 implements InfoCallback {
    final Shoutcastradio_1578042566_47dac978d8 outer;
    final AudioItem item;

    Shoutcastradio_1578042566_47dac978d8$16(Shoutcastradio_1578042566_47dac978d8 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(3);
        Shoutcastradio_1578042566_47dac978d8.access$5200(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        // A null result leaves artist, album and year as empty strings instead of values from an
        // earlier item.
        if(info != null) {
            this.outer.trackInfoArtist = info.artist;
            this.outer.trackInfoAlbum = info.album;
            this.outer.trackInfoYear = info.year;
        }
        else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }

        // The shoutcast field is cleared in both cases, so no stats from an earlier track remain.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Shoutcastradio_1578042566_47dac978d8.access$5000(this.outer);
        this.outer.showingTrackInfo = true;
        Shoutcastradio_1578042566_47dac978d8.access$5400(this.outer);
        this.outer.showDialog(2);
    }
}
