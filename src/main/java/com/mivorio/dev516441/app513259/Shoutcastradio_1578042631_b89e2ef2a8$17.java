/*
 * Runnable that closes dialog 3 and opens dialog 2 for an item with only its title and
 * description, blanking the artist, album, year and Shoutcast fields.
 */
package com.mivorio.dev516441.app513259;

// shows the track info dialog without any track information
final class Shoutcastradio_1578042631_b89e2ef2a8$17
        implements Runnable
{
    final Shoutcastradio_1578042631_b89e2ef2a8 this$0;
    final AudioItem item;

    Shoutcastradio_1578042631_b89e2ef2a8$17(Shoutcastradio_1578042631_b89e2ef2a8 activity, AudioItem item)
    {
        this.this$0 = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        Shoutcastradio_1578042631_b89e2ef2a8.access$5200(this.this$0);
        // Unlike the TrackInfo callback, access$5400 runs here before the fields are set and
        // before showingTrackInfo becomes true.
        Shoutcastradio_1578042631_b89e2ef2a8.access$5400(this.this$0);
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        Shoutcastradio_1578042631_b89e2ef2a8.access$5000(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
