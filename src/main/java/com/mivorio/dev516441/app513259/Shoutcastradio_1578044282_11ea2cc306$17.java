/*
 * Shows the track-info dialog for an item with no lookup result. It follows the same steps as the
 * info callback but always blanks artist, album, year and the shoutcast field, keeping only the
 * item's title and description.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044282_11ea2cc306$17 implements Runnable {

    final Shoutcastradio_1578044282_11ea2cc306 activity;

    final AudioItem item;

    Shoutcastradio_1578044282_11ea2cc306$17(final Shoutcastradio_1578044282_11ea2cc306 shoutcastradio_1578044282_11ea2cc, final AudioItem item) {
        this.activity = shoutcastradio_1578044282_11ea2cc;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        Shoutcastradio_1578044282_11ea2cc306.refreshTrackInfoFields(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        Shoutcastradio_1578044282_11ea2cc306.hideTrackInfoLoading(activity);

        // The flag is set before the views refresh, so the refresh sees the info as showing.
        activity.showingTrackInfo = true;
        Shoutcastradio_1578044282_11ea2cc306.refreshNowPlayingViews(activity);
        activity.showDialog(2);

    }
}
