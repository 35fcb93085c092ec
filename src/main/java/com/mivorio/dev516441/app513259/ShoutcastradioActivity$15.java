/*
 * Relays a StreamInfoTask's callbacks for one captured AudioItem back to the activity, and passes
 * stream stats on to showTrackInfo with that item.
 */
package com.mivorio.dev516441.app513259;

final class ShoutcastradioActivity$15
    implements StreamInfoTask.TrackListener
{

    final ShoutcastradioActivity this$0;
    final AudioItem val$item;

    ShoutcastradioActivity$15(ShoutcastradioActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onError(String s, int errorCode)
    {
        // Only codes -3 and -1 store the string as lastFailedUrl; any other code is ignored.
        if(errorCode == -3 || errorCode == -1)
            this$0.lastFailedUrl = s;
    }

    @Override
    public final void onStats(ShoutcastStats stats)
    {
        this$0.showTrackInfo(val$item, stats);
    }
}
