/*
 * Receives stats-fetch results for one captured AudioItem on behalf of the activity. Failures with
 * codes -3 or -1 store the returned HTML in the activity's lastBadHtml, and other codes are
 * dropped. Received stats go to access$3100 together with the item.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022654_33f3b9a71d$15 implements ShoutcastStatsFetcher.TrackListener {
    final /* synthetic */ Shoutcastradio_1578022654_33f3b9a71d this$0;
    final AudioItem val$item;
    
     Shoutcastradio_1578022654_33f3b9a71d$15(final Shoutcastradio_1578022654_33f3b9a71d activity,
    		final AudioItem val$item) {
        this.this$0 = activity;
        this.val$item = val$item;
    }
    
    @Override
    public final void onError(final String lastBadHtml, final int n) {
        if (n == -3 || n == -1) {
            this$0.lastBadHtml = lastBadHtml;
        }
    }
    
    @Override
    public final void onStatsReceived(final ShoutcastStats shoutcastStats) {
        Shoutcastradio_1578022654_33f3b9a71d.access$3100(this$0, val$item, shoutcastStats);
    }
}
