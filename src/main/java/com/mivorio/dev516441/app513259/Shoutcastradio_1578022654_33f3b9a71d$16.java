/*
 * Fills the activity's track-info fields from a track-info lookup and then shows dialog 2. It
 * first removes dialog 3 and calls access$5200, takes the title and description from the captured
 * item, and blanks artist, album and year when trackInfo is null; trackInfoShoutcast is cleared in
 * both cases. All fields are set before access$5000, showingTrackInfo, access$5400 and
 * showDialog(2).
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022654_33f3b9a71d$16 implements InfoCallback {
    final /* synthetic */ Shoutcastradio_1578022654_33f3b9a71d this$0;
    final /* synthetic */ AudioItem val$item;
    
     Shoutcastradio_1578022654_33f3b9a71d$16(final Shoutcastradio_1578022654_33f3b9a71d activity,
    		final AudioItem val$item) {
        this.this$0 = activity;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Shoutcastradio_1578022654_33f3b9a71d.access$5200(this$0);
        this$0.trackInfoTitle = val$item.title;
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1578022654_33f3b9a71d.access$5000(this$0);
        this$0.showingTrackInfo = true;
        Shoutcastradio_1578022654_33f3b9a71d.access$5400(this$0);
        this$0.showDialog(2);
    }
}
