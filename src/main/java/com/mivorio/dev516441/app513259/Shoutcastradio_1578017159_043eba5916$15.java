/*
 * Track listener bound to an activity and an audio item: loaded stats are passed with the item to
 * the activity's access$3100, and messages with code -3 or -1 are stored as lastStreamMessage,
 * while other codes are ignored.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578017159_043eba5916$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1578017159_043eba5916 outer;
    final AudioItem item;

    Shoutcastradio_1578017159_043eba5916$15(Shoutcastradio_1578017159_043eba5916 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStatsLoaded(ShoutcastStats stats) {
        Shoutcastradio_1578017159_043eba5916.access$3100(this.outer, this.item, stats);
    }

    @Override
    public final void onMessage(String message, int code) {
        if (code == -3 || code == -1) {
            this.outer.lastStreamMessage = message;
        }

    }
}
