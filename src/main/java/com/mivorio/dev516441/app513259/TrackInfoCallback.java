/*
 * Receives the tags from a file lookup for one captured item and shows them. It removes loading
 * dialog 3, fills the screen's trackInfo fields from the tags and the item, and shows dialog 2. A
 * failure takes the same path with empty tags.
 */
package com.mivorio.dev516441.app513259;

final class TrackInfoCallback implements TrackInfoTask.Listener {
    final Shoutcastradio_1578021647_cc5a850027 shoutcastradio;
    final AudioItem item;

    TrackInfoCallback(Shoutcastradio_1578021647_cc5a850027 shoutcastradio, AudioItem item) {
        this.shoutcastradio = shoutcastradio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(String title, String album, String artist, String year) {
        this.shoutcastradio.removeDialog(3);
        // The lookup is over, so a recreation does not start it again.
        this.shoutcastradio.currentTask = null;
        this.shoutcastradio.trackInfoItem = null;
        // The title always comes from the item, so the title argument of this method is never
        // read.
        this.shoutcastradio.trackInfoTitle = this.item.title;
        this.shoutcastradio.trackInfoArtist = artist;
        this.shoutcastradio.trackInfoAlbum = album;
        this.shoutcastradio.trackInfoYear = year;
        // The Shoutcast field is blanked because a file lookup has no stream stats to show.
        this.shoutcastradio.trackInfoShoutcast = "";
        this.shoutcastradio.trackInfoDescription = this.item.description;
        this.shoutcastradio.showingTrackInfo = true;
        // Dialog 2 opens scrolled to the top; showDialog(2) puts the fields in its views.
        this.shoutcastradio.trackInfoScrollY = 0;
        this.shoutcastradio.showDialog(2);
    }

    @Override
    public final void onTrackInfoFailed() {
        // Overrides the interface default, which passes all nulls, so album, artist and year show
        // as empty strings rather than null. The title argument is ignored above anyway.
        onTrackInfoLoaded(null, "", "", "");
    }
}
