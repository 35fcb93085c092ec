/*
 * Callback for a finished track-info lookup. It closes dialog 3 and fills the activity's
 * track-info fields from the item and the lookup result. It then marks the info as showing,
 * refreshes the now-playing views and opens dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044282_11ea2cc306$16 implements InfoCallback {

    final Shoutcastradio_1578044282_11ea2cc306 activity;

    final AudioItem item;

    Shoutcastradio_1578044282_11ea2cc306$16(final Shoutcastradio_1578044282_11ea2cc306 shoutcastradio_1578044282_11ea2cc , final AudioItem item) {
        this.activity = shoutcastradio_1578044282_11ea2cc;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(final TrackInfo trackInfo) {
        activity.removeDialog(3);

        Shoutcastradio_1578044282_11ea2cc306.refreshTrackInfoFields(activity);

        activity.trackInfoTitle = item.title;
        // A null result sets artist, album and year to empty strings, so values from an earlier
        // lookup never carry over.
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

        Shoutcastradio_1578044282_11ea2cc306.hideTrackInfoLoading(activity);

        activity.showingTrackInfo = true;
        Shoutcastradio_1578044282_11ea2cc306.refreshNowPlayingViews(activity);
        activity.showDialog(2);

    }
}
