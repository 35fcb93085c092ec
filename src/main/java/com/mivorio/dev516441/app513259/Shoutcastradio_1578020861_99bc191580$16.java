/*
 * Callback for one track's info: it removes dialog 3, fills the outer instance's track fields from
 * the track and the received info, and shows dialog 2. access$5200 is called before the fields are
 * set and access$5000 after them. access$5400 follows the showingTrackInfo flag.
 */
package com.mivorio.dev516441.app513259;

// Asynchronous InfoCallback to receive info for the selected track.
final class Shoutcastradio_1578020861_99bc191580$16
        implements InfoCallback {
    final Shoutcastradio_1578020861_99bc191580 this$0;
    final AudioItem trackToListen;

    Shoutcastradio_1578020861_99bc191580$16(
            Shoutcastradio_1578020861_99bc191580 outer, AudioItem trackToListen) {
        this.this$0 = outer;
        this.trackToListen = trackToListen;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578020861_99bc191580.access$5200(this.this$0);
        this.this$0.trackTitle = this.trackToListen.title;
        // A null info sets artist, album and year to empty strings rather than keeping the values
        // of a previous track.
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackYear = trackInfo.year;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }

        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = this.trackToListen.description;

        Shoutcastradio_1578020861_99bc191580.access$5000(
                this.this$0);

        // Set flag that we're showing track info
        this.this$0.showingTrackInfo = true;

        Shoutcastradio_1578020861_99bc191580.access$5400(
                this.this$0);

        this.this$0.showDialog(2);
    }
}
