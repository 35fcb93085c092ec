/*
 * Implements StreamInfoTask.TrackListener for one AudioItem and passes updated stats, together
 * with that item, to access$3100 on the owning Shoutcastradio_1578042702_7e0cc2bad8.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042702_7e0cc2bad8$15 implements StreamInfoTask.TrackListener {
    final AudioItem val$item;

    Shoutcastradio_1578042702_7e0cc2bad8$15(Shoutcastradio_1578042702_7e0cc2bad8 mainactivity, AudioItem audioitem) {
        this.this$0 = mainactivity;
        this.val$item = audioitem;
    }

    @Override
    public final void onHtmlFetched(String s, int i) {
        // Only codes -3 and -1 store the HTML in lastBadHtml; any other code leaves it unchanged.
        if (i == -3 || i == -1) {
            this.this$0.lastBadHtml = s;
        }
    }

    @Override
    public final void onTrackUpdated(ShoutcastStats shoutcaststats) {
        Shoutcastradio_1578042702_7e0cc2bad8.access$3100(this.this$0, this.val$item, shoutcaststats);
    }

    final Shoutcastradio_1578042702_7e0cc2bad8 this$0;

}
