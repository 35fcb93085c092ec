package com.mivorio.dev516441.app513259;

// receives stream stats for an audio item and keeps the response
// returned with error codes -3 and -1
final class Shoutcastradio_1578042631_b89e2ef2a8$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1578042631_b89e2ef2a8 this$0;
    final AudioItem item;

    Shoutcastradio_1578042631_b89e2ef2a8$15(Shoutcastradio_1578042631_b89e2ef2a8 activity, AudioItem item)
    {
        this.this$0 = activity;
        this.item = item;
    }

    /**
     * The stats are forwarded to the activity together with the item this listener was created
     * for.
     */
    @Override
    public final void onStatsLoaded(ShoutcastStats stats)
    {
        Shoutcastradio_1578042631_b89e2ef2a8.access$3100(this.this$0, this.item, stats);
    }

    @Override
    public final void onError(String response, int errorCode)
    {
        // Any other error code leaves lastBadHtml unchanged.
        if ((errorCode == -3) || (errorCode == -1)) {
            this.this$0.lastBadHtml = response;
        }
    }
}
