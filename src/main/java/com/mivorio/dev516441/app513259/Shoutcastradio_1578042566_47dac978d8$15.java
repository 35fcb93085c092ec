/*
 * Relays stats results for one audio item back to its activity: stats go to access$3100 together
 * with the item, and on error the returned HTML is stored in lastBadHtml.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042566_47dac978d8$15 implements ShoutcastStatsTask.TrackListener {
    final Shoutcastradio_1578042566_47dac978d8 outer;
    final AudioItem item;

    Shoutcastradio_1578042566_47dac978d8$15(Shoutcastradio_1578042566_47dac978d8 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onStats(ShoutcastStats stats) {
        Shoutcastradio_1578042566_47dac978d8.access$3100(this.outer, this.item, stats);
    }

    @Override
    public final void onError(String html, int code) {
        // Only codes -3 and -1 keep the HTML; other error codes are ignored.
        if((code == -3) || (code == -1)) {
            this.outer.lastBadHtml = html;
        }
    }
}
