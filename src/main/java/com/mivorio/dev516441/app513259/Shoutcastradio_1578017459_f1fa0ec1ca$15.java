/*
 * Relays the result of a stream-info request for one AudioItem back to the activity: stats go to
 * onTrackInfo together with that item.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578017459_f1fa0ec1ca$15
    implements StreamInfoTask.TrackListener
{
    final Shoutcastradio_1578017459_f1fa0ec1ca this$0;
    final AudioItem val$item;

    Shoutcastradio_1578017459_f1fa0ec1ca$15(Shoutcastradio_1578017459_f1fa0ec1ca activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    @Override
    public final void onStatsLoaded(ShoutcastStats shoutcaststats)
    {
        this$0.onTrackInfo(val$item, shoutcaststats);
    }

    /**
     * Errors with any other code are dropped.
     */
    @Override
    public final void onError(String s, int i)
    {
        // Keep the response text for these error codes.
        if (i == -3 || i == -1)
            this$0.lastBadHtml = s;
    }
}
