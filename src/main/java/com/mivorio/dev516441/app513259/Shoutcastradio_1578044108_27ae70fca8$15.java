/*
 * Stats listener for one AudioItem: successful stats are passed with that item to access$3100 on
 * the outer object, while an error of type -3 or -1 stores its string in the outer lastBadHtml
 * field and any other error type is ignored.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044108_27ae70fca8$15 implements ShoutcastStatsFetcher.TrackListener {
    final Shoutcastradio_1578044108_27ae70fca8 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578044108_27ae70fca8$15(Shoutcastradio_1578044108_27ae70fca8 outer, AudioItem item) {
        this.this$0 = outer;
        this.val$item = item;
    }

    @Override
    public final void onStats(ShoutcastStats stats) {
        Shoutcastradio_1578044108_27ae70fca8.access$3100(this.this$0, val$item, stats);
    }

    @Override
    public final void onStatsError(String s, int type) {
        if (type == -3 || type == -1) {
            this.this$0.lastBadHtml = s;
        }
    }
}
