/*
 * When run, shows the item's title and description as track info with every other field blank,
 * replacing dialog 3 with dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042366_afffc3cc93$17 implements Runnable {
    private final Shoutcastradio_1578042366_afffc3cc93 activity;
    private final AudioItem item;
    
    Shoutcastradio_1578042366_afffc3cc93$17(final Shoutcastradio_1578042366_afffc3cc93 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.trackInfoTitle = this.item.title;
        // Same steps as the InfoCallback with null trackInfo, so both paths leave the activity in
        // the same state.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.updateNowPlaying();
        this.activity.showingTrackInfo = true;
        this.activity.updateTrackInfoView();
        this.activity.showDialog(2);
    }
}
