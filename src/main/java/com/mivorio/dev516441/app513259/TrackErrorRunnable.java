/*
 * Ends a track info lookup for a captured item without using any tags. It removes dialog 3, clears
 * the task, the pending item and the scroll position, blanks the tag fields, and opens dialog 2
 * with only the item's title and description.
 */
package com.mivorio.dev516441.app513259;

final class TrackErrorRunnable implements Runnable {
    final Shoutcastradio_1578021647_cc5a850027 shoutcastradio;
    final AudioItem item;

    TrackErrorRunnable(Shoutcastradio_1578021647_cc5a850027 shoutcastradio, AudioItem item) {
        this.shoutcastradio = shoutcastradio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same fields as onTrackInfoFailed in TrackInfoCallback.
        this.shoutcastradio.removeDialog(3);
        // Clearing currentTask and trackInfoItem marks the lookup as finished, so nothing restarts
        // it.
        this.shoutcastradio.currentTask = null;
        this.shoutcastradio.trackInfoItem = null;
        this.shoutcastradio.trackInfoScrollY = 0;
        this.shoutcastradio.trackInfoTitle = this.item.title;
        this.shoutcastradio.trackInfoArtist = "";
        this.shoutcastradio.trackInfoAlbum = "";
        this.shoutcastradio.trackInfoYear = "";
        this.shoutcastradio.trackInfoShoutcast = "";
        this.shoutcastradio.trackInfoDescription = this.item.description;
        // The flag is set before showDialog(2), so the dialog is recorded as open from the moment
        // it is shown.
        this.shoutcastradio.showingTrackInfo = true;
        this.shoutcastradio.showDialog(2);
    }
}
