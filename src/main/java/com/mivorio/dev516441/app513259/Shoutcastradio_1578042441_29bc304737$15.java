/*
 * Forwards the ShoutcastStats for one audio item to its Shoutcastradio_1578042441_29bc304737 owner
 * through access$3100.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042441_29bc304737$15 implements StreamInfoTask2.ResultListener {
    final /* synthetic */ AudioItem audioItem;
    final /* synthetic */ Shoutcastradio_1578042441_29bc304737 this$0;

    Shoutcastradio_1578042441_29bc304737$15(Shoutcastradio_1578042441_29bc304737 shoutcastradio_1578042441_29bc304737, AudioItem audioitem) {
        this$0 = shoutcastradio_1578042441_29bc304737;
        audioItem = audioitem;
    }

    @Override
    public final void onResult(ShoutcastStats result) {
        Shoutcastradio_1578042441_29bc304737.access$3100(this$0, audioItem, result);
    }

    @Override
    public final void onError(String html, int errorReason) {
        // Only reason codes -3 and -1 keep the HTML in lastBadHtml; other codes are ignored.
        if (-3 == errorReason || -1 == errorReason) {
            this$0.lastBadHtml = html;
        }
    }
}
