/*
 * Listener handed to StreamInfoTask for one AudioItem. Received stats go to the activity's static
 * showTrackInfo with the same item, while a failure only records the response text on the activity
 * and shows nothing.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044282_11ea2cc306$15 implements StreamInfoTask.TrackListener {

    final Shoutcastradio_1578044282_11ea2cc306 activity;

    final AudioItem item;

    Shoutcastradio_1578044282_11ea2cc306$15(final Shoutcastradio_1578044282_11ea2cc306 shoutcastradio_1578044282_11ea2cc, final AudioItem item) {
        activity = shoutcastradio_1578044282_11ea2cc;
        this.item = item;
    }

    @Override
    public final void onStatsReceived(final ShoutcastStats stats) {
        Shoutcastradio_1578044282_11ea2cc306.showTrackInfo(activity, item, stats);
    }

    /**
     * Other result codes are ignored, and lastBadHtml keeps its earlier value.
     */
    @Override
    public final void onFailure(final String html, final int resultCode) {
        // the response text is kept only for result codes -3 and -1
        if (resultCode == -3 || resultCode == -1) {
            activity.lastBadHtml = html;
        }
    }
}
