/*
 * Result listener made for one station. Received stats are passed, together with that station, to
 * the outer instance through access$3100. For error index -3 or -1 the error text is kept in
 * lastBadHtml, and other indexes are ignored.
 */
package com.mivorio.dev516441.app513259;

// Forwards stream info for the selected station to the activity.
final class Shoutcastradio_1578020861_99bc191580$15
        implements StreamInfoTask2.ResultListener {
    final Shoutcastradio_1578020861_99bc191580 this$0;
    final AudioItem listeningStation;

    Shoutcastradio_1578020861_99bc191580$15(
            Shoutcastradio_1578020861_99bc191580 outer, AudioItem stationToListen) {
        this.this$0 = outer;
        this.listeningStation = stationToListen;
    }

    @Override
    public final void onStatsReceived(ShoutcastStats stats) {
        Shoutcastradio_1578020861_99bc191580
                .access$3100(this.this$0,
                        this.listeningStation, stats);
    }

    @Override
    public final void onError(String error, int index) {
        if (index == -3
                || index == -1) {
            this.this$0.lastBadHtml = error;
        }
    }
}
