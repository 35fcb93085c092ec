/*
 * Fills the activity's track info fields for the stored item once info arrives, then shows the
 * track info dialog. Title and description always come from the item. Artist, album and year come
 * from trackInfo, or are blanked when it is null, and the Shoutcast field is always cleared. Views
 * are updated before the dialog is prepared and shown.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021462_bc189c2992$16 implements InfoCallback {
    final Shoutcastradio_1578021462_bc189c2992 activity;
    final AudioItem item;

    Shoutcastradio_1578021462_bc189c2992$16(Shoutcastradio_1578021462_bc189c2992 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        activity.trackInfoTitle = item.title;
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }
}
