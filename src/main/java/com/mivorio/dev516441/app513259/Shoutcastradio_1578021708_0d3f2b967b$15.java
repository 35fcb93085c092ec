/*
 * Listener that passes stats for one audio item back to the activity through access$3100, and
 * keeps an error message for codes -3 and -1 only.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021708_0d3f2b967b$15 implements com.mivorio.dev516441.app513259.ShoutcastStatsTask.TrackListener {
    Shoutcastradio_1578021708_0d3f2b967b$15(com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b activity, com.mivorio.dev516441.app513259.AudioItem audioItem)
    {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(com.mivorio.dev516441.app513259.ShoutcastStats stats)
    {
        com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b.access$3100(this.outer, this.item, stats);
        return;
    }

    @Override
    public final void onError(String message, int code)
    {
        // Any other code leaves trackInfoError as it was and drops the message.
        if ((code == -3) || (code == -1)) {
            this.outer.trackInfoError = message;
        }
        return;
    }

    final com.mivorio.dev516441.app513259.AudioItem item;
    final com.mivorio.dev516441.app513259.Shoutcastradio_1578021708_0d3f2b967b outer;
}
