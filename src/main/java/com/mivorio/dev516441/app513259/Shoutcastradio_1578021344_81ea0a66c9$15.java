/*
 * Listener handed to StreamInfoTask for one AudioItem: loaded stats are forwarded with that item
 * to its outer object, and an error message is stored in outer.streamError only for codes -3 and
 * -1.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021344_81ea0a66c9$15
    implements com.mivorio.dev516441.app513259.StreamInfoTask.TrackListener
{

    /**
     * Both fields are set once in the constructor, so results always go to the item the listener
     * was created for.
     */
    final Shoutcastradio_1578021344_81ea0a66c9 outer;
    final AudioItem item;

    @Override
    public final void onStatsLoaded(ShoutcastStats shoutcaststats)
    {
        // The stats and item pass straight through to the outer object's access$3100, without
        // being checked here.
        Shoutcastradio_1578021344_81ea0a66c9.access$3100(outer, item, shoutcaststats);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only these codes keep their message
        if(i == -3 || i == -1)
            outer.streamError = s;
    }

    Shoutcastradio_1578021344_81ea0a66c9$15(Shoutcastradio_1578021344_81ea0a66c9 shoutcastradio_1578021344_81ea0a66c9, AudioItem audioitem)
    {
        outer = shoutcastradio_1578021344_81ea0a66c9;
        item = audioitem;
    }
}
