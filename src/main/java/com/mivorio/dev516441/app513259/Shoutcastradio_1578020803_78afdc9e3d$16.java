/*
 * Shows the track-info dialog for one AudioItem once its TrackInfo arrives: it drops dialog 3 and
 * the loading indicator, fills the outer track fields from the item plus artist, album and year,
 * then shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020803_78afdc9e3d$16 implements InfoCallback {
	
	final Shoutcastradio_1578020803_78afdc9e3d this$0;
	
	final AudioItem item;

	Shoutcastradio_1578020803_78afdc9e3d$16(Shoutcastradio_1578020803_78afdc9e3d this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        this$0.hideLoadingIndicator();
        this$0.trackTitle = item.title;
        if (trackInfo != null) {
            this$0.trackArtist = trackInfo.artist;
            this$0.trackAlbum = trackInfo.album;
            this$0.trackYear = trackInfo.year;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        this$0.trackShoutcast = "";
        this$0.trackDescription = item.description;
        this$0.refreshTrackInfo();
        this$0.showingTrackInfo = true;
        this$0.clearTrackInfoState();
        this$0.showDialog(2);
	}
}
