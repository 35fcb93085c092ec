/*
 * Relays the result of a stream-info lookup for one audio item to its owner. Received stats go to
 * showTrackInfo; on error code -3 or -1 the returned HTML is kept in lastBadHtml.
 */
package com.mivorio.dev516441.app513259;

final class ShoutcastradioTrackListener implements StreamInfoTask.TrackListener {

    final Shoutcastradio_1578022997_35cbe32389 owner;
    final AudioItem item;

    ShoutcastradioTrackListener(Shoutcastradio_1578022997_35cbe32389 shoutcastradio, AudioItem audioitem) {
        owner = shoutcastradio;
        item = audioitem;
    }

    @Override
    public final void onStatsReceived(ShoutcastStats streamstats) {
        owner.showTrackInfo(item, streamstats);
    }

    @Override
    public final void onError(String html, int error) {
        // Any other error code is ignored, leaving lastBadHtml as it was.
        if (error == -3) {
            owner.lastBadHtml = html;
        } else if (error == -1) {
            owner.lastBadHtml = html;
        }
    }
}
