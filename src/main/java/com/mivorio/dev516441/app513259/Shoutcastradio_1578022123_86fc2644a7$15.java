/*
 * Stream-stats listener for one AudioItem: it passes results to access$3100 on the owner and keeps
 * the raw response from certain errors.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022123_86fc2644a7$15 implements StreamInfoTask.TrackListener {
    final Shoutcastradio_1578022123_86fc2644a7 owner;
    final AudioItem item;

    Shoutcastradio_1578022123_86fc2644a7$15(Shoutcastradio_1578022123_86fc2644a7 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onStatsReceived(ShoutcastStats result) {
        Shoutcastradio_1578022123_86fc2644a7.access$3100(owner, item, result);
    }

    @Override
    public final void onError(String badHttpResponse, int errorCode) {
        // Only codes -3 and -1 store badHttpResponse in owner.lastBadHtml; every other code is
        // ignored.
        if (errorCode == -3 || errorCode == -1) {
            owner.lastBadHtml = badHttpResponse;
        }
    }
}
