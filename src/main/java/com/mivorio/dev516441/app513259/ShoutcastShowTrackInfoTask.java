/*
 * Runnable that fills the activity's track-info fields from the audio item alone: the title and
 * description come from the item and every other field is blanked. It then drops dialog 3,
 * refreshes the views, raises the showing flag and opens dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class ShoutcastShowTrackInfoTask implements Runnable {
    final Shoutcastradio_1578017945_83a315656b activity;
    final AudioItem item;
    ShoutcastShowTrackInfoTask(Shoutcastradio_1578017945_83a315656b activity, AudioItem item) {this.activity=activity;this.item=item; }
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        Shoutcastradio_1578017945_83a315656b.resetTrackInfoDialog(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // All fields are assigned before this call so the views are refreshed from the new values.
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
