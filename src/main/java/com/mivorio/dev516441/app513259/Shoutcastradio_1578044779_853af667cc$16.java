/*
 * Info callback tied to one AudioItem: when stream info arrives it removes dialog 3, resets the
 * track-info fields, fills title and description from the item and artist, album and year from the
 * StreamInfo, refreshes the views and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044779_853af667cc$16 implements InfoCallback {
    final Shoutcastradio_1578044779_853af667cc this$0;
    final AudioItem val$item;

    Shoutcastradio_1578044779_853af667cc$16(Shoutcastradio_1578044779_853af667cc shoutcastradio_1578044779_853af667cc, AudioItem item) {
        this$0 = shoutcastradio_1578044779_853af667cc;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(StreamInfo info) {
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.trackInfoTitle = val$item.title;
        // A null info gives empty strings for artist, album and year, so refreshTrackInfoViews
        // sees no nulls in these fields.
        if (info != null)
        {
            this$0.trackInfoArtist = info.artist;
            this$0.trackInfoAlbum = info.album;
            this$0.trackInfoYear = info.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        // Fields are all set before the views refresh and before prepareTrackInfo and
        // showDialog(2) run.
        this$0.refreshTrackInfoViews();
        this$0.showingTrackInfo = true;
        this$0.prepareTrackInfo();
        this$0.showDialog(2);
    }
}
