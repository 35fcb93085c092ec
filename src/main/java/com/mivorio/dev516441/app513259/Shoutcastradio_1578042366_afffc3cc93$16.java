/*
 * When track info arrives, fills the activity's track-info fields for one AudioItem, refreshes the
 * now-playing and track-info views, and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042366_afffc3cc93$16 implements InfoCallback {
    private final Shoutcastradio_1578042366_afffc3cc93 activity;
    private final AudioItem item;
    
    Shoutcastradio_1578042366_afffc3cc93$16(final Shoutcastradio_1578042366_afffc3cc93 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.trackInfoTitle = this.item.title;
        // Title and description always come from the item; artist, album and year come from
        // trackInfo, or are blank when it is null.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The Shoutcast field is always blanked on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.updateNowPlaying();
        this.activity.showingTrackInfo = true;
        this.activity.updateTrackInfoView();
        this.activity.showDialog(2);
    }
}
