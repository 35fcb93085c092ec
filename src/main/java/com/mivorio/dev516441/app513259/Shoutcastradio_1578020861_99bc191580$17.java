/*
 * Shows dialog 2 for a track using only its own title and description, with the artist, album,
 * year and shoutcast fields cleared. Unlike the info callback, it calls access$5400 before setting
 * the fields, and access$5000 after them.
 */
package com.mivorio.dev516441.app513259;

// Shows the track dialog without any extra track info.
final class Shoutcastradio_1578020861_99bc191580$17
        implements Runnable {
    final Shoutcastradio_1578020861_99bc191580 this$0;
    final AudioItem trackToListen;

    Shoutcastradio_1578020861_99bc191580$17(
            Shoutcastradio_1578020861_99bc191580 outer, AudioItem trackToListen) {
        this.this$0 = outer;
        this.trackToListen = trackToListen;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578020861_99bc191580.access$5200(this.this$0);
        Shoutcastradio_1578020861_99bc191580.access$5400(this.this$0);
        this.this$0.trackTitle = this.trackToListen.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = this.trackToListen.description;
        Shoutcastradio_1578020861_99bc191580.access$5000(
                this.this$0);
        // The flag is set before showDialog, as in the info callback.
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
