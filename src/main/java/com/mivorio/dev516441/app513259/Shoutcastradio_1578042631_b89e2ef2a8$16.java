/*
 * Callback for a track info request: when the TrackInfo arrives it closes dialog 3, fills the
 * activity's trackInfo fields from the item and the result, marks showingTrackInfo and opens
 * dialog 2. Title and description always come from the item.
 */
package com.mivorio.dev516441.app513259;

// nested class, implements InfoCallback interface, receives track information
// and shows the track info dialog
final class Shoutcastradio_1578042631_b89e2ef2a8$16 implements InfoCallback {
    final Shoutcastradio_1578042631_b89e2ef2a8 this$0;
    final AudioItem item;

    Shoutcastradio_1578042631_b89e2ef2a8$16(Shoutcastradio_1578042631_b89e2ef2a8 activity, AudioItem item)
    {
        this.this$0 = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo)
    {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578042631_b89e2ef2a8.access$5200(this.this$0);
        this.this$0.trackInfoTitle = this.item.title;

        // A null result blanks artist, album and year, so values left from an earlier item are not
        // shown.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }

        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        Shoutcastradio_1578042631_b89e2ef2a8.access$5000(this.this$0);
        this.this$0.showingTrackInfo = true;
        Shoutcastradio_1578042631_b89e2ef2a8.access$5400(this.this$0);
        this.this$0.showDialog(2);
    }
}
