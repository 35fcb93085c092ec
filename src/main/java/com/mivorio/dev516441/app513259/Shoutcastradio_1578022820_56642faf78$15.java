/*
 * Forwards stream info for one AudioItem to the owning object's streamInfoListener, and on an
 * error keeps the returned html in lastBadHtml.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022820_56642faf78$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1578022820_56642faf78 this$0;
    final AudioItem atGETTRACK;

    Shoutcastradio_1578022820_56642faf78$15(Shoutcastradio_1578022820_56642faf78 shoutcastradio_1578022820_56642faf78, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1578022820_56642faf78;
        this.atGETTRACK = audioItem;
    }

    @Override
    public final void onStreamInfo(ShoutcastStats streamInfo) {
        this.this$0.streamInfoListener(this.atGETTRACK, streamInfo);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Only these two codes store the html; any other code leaves lastBadHtml unchanged.
        if (errorCode == -3 || errorCode == -1) {
            this.this$0.lastBadHtml = html;
        }
    }
}
