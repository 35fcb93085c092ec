/*
 * Listens for stream statistics for one audio item: loaded stats go to the activity's
 * showTrackInfo for that item, and only errors with code -3 or -1 keep their message in
 * streamInfoError; other errors are dropped.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022008_be337a6e68$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1578022008_be337a6e68 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578022008_be337a6e68$15(Shoutcastradio_1578022008_be337a6e68 activity, AudioItem item) {
        super();
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onStatsLoaded(ShoutcastStats stats) {
        this.this$0.showTrackInfo(this.val$item, stats);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.this$0.streamInfoError = message;
        }
    }
}
