/*
 * Implements StreamInfoTask.TrackListener for one AudioItem on behalf of
 * Shoutcastradio_1578022341_06d7619fe6: stream stats are passed on to access$3100 together with
 * that item, and a track change reported with code -3 or -1 stores its text in the outer object's
 * lastBadHtml field, while any other code is ignored.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022341_06d7619fe6$15
implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1578022341_06d7619fe6 this$0;
    final AudioItem val$item;

    Shoutcastradio_1578022341_06d7619fe6$15(Shoutcastradio_1578022341_06d7619fe6 shoutcastradio_1578022341_06d7619fe6, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1578022341_06d7619fe6;
        this.val$item = audioItem;
    }

    @Override
    public final void onShoutcastUpdate(ShoutcastStats shoutcastStats) {
        Shoutcastradio_1578022341_06d7619fe6.access$3100(this.this$0, this.val$item, shoutcastStats);
    }

    @Override
    public final void onTrackChange(String string, int n) {
        if (n == -3 || n == -1) {
            this.this$0.lastBadHtml = string;
        }
    }
}
