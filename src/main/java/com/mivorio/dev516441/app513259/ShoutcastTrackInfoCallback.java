/*
 * Callback that receives fetched track details and fills the activity's track-info fields. Artist,
 * album and year come from the result, and title and description come from the audio item. It then
 * refreshes the views and opens dialog 2 after dropping dialog 3.
 */
package com.mivorio.dev516441.app513259;

final class ShoutcastTrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1578017945_83a315656b activity;
    final AudioItem item;
    ShoutcastTrackInfoCallback(Shoutcastradio_1578017945_83a315656b activity, AudioItem item) { this.activity=activity;this.item=item; }
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // rather than left over from earlier.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        Shoutcastradio_1578017945_83a315656b.resetTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
