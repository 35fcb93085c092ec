/*
 * Listener for the stats fetcher: stats go straight to the activity's showTrackInfo for this item,
 * and some HTML replies are kept on the activity.
 */
package com.mivorio.dev516441.app513259;

final class ShoutcastTrackListener implements ShoutcastStatsFetcher.TrackListener {
    final Shoutcastradio_1578017945_83a315656b activity;
    final AudioItem item;
    ShoutcastTrackListener(Shoutcastradio_1578017945_83a315656b activity, AudioItem item) { this.activity=activity;this.item=item; }
    @Override
    public final void onStats(ShoutcastStats shoutcastStats) { activity.showTrackInfo(this.item, shoutcastStats); }
    @Override
    public final void onHtml(String html, int code) {
        // Only codes -3 and -1 store the HTML in lastBadHtml; any other code leaves it unchanged.
        if (code == -3 || code == -1) {
            activity.lastBadHtml = html;
        }
    }
}
