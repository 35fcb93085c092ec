/*
 * Forwards stream info results to the activity: stats received are shown for the stored item, and
 * on failure the bad HTML is kept on the activity only when attempts is -3 or -1.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021462_bc189c2992$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1578021462_bc189c2992 activity;
    final AudioItem item;

    Shoutcastradio_1578021462_bc189c2992$15(Shoutcastradio_1578021462_bc189c2992 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStatsReceived(ShoutcastStats stats) {
        activity.showTrackInfo(item, stats);
    }

    @Override
    public final void onFailure(String lastBadHtml, int attempts) {
        if (attempts == -3 || attempts == -1) {
            activity.lastBadHtml = lastBadHtml;
        }
    }
}
