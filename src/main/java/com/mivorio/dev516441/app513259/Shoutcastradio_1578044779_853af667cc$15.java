/*
 * Track listener tied to one AudioItem: a finished download passes the stats to the held
 * Shoutcastradio_1578044779_853af667cc instance's showTrackInfo, and an error with code -3 or -1
 * stores its message in lastBadHtml.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044779_853af667cc$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1578044779_853af667cc this$0;
    final AudioItem val$item;

    Shoutcastradio_1578044779_853af667cc$15(Shoutcastradio_1578044779_853af667cc shoutcastradio_1578044779_853af667cc, AudioItem item) {
        this$0 = shoutcastradio_1578044779_853af667cc;
        val$item = item;
    }

    @Override
    public final void onDownloaded(ShoutcastStats stats) {
        this$0.showTrackInfo(val$item, stats);
    }

    @Override
    public final void onError(java.lang.String message, int errorCode) {
        // Any other error code is ignored.
        if (errorCode == -3 || errorCode == -1)
        {
            this$0.lastBadHtml = message;
        }
    }
}
