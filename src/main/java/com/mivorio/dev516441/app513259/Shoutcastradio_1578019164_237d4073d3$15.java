/*
 * A stats listener bound to one AudioItem that passes fetched Shoutcast stats back to the activity
 * together with that item, and records the URL for two failure codes.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578019164_237d4073d3$15 implements ShoutcastStatsFetcher.TrackListener
{
    final Shoutcastradio_1578019164_237d4073d3 this$0;
    final AudioItem val$item;
    
    Shoutcastradio_1578019164_237d4073d3$15(Shoutcastradio_1578019164_237d4073d3 activity,
    AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
        
    }
    
    @Override
    public final void onStats(ShoutcastStats stats)
    {
        // Passes the item captured at construction, so the stats are paired with the item they
        // were requested for.
        Shoutcastradio_1578019164_237d4073d3.access$3100(this.this$0, this.val$item, stats);
    }
    
    @Override
    public final void onStatsError(String url, int code)
    {
        // Only codes -3 and -1 store the URL in lastFailedUrl; any other code is ignored.
        if ((code == -3) || (code == -1)) {
            this.this$0.lastFailedUrl = url;
        }
    }
}
