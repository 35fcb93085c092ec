/*
 * Receives stream stats for one AudioItem and passes them to the activity's showTrackInfo; on
 * failure it keeps the returned HTML only for codes -3 and -1.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042366_afffc3cc93$15 implements StreamInfoTask.TrackListener {
    private final Shoutcastradio_1578042366_afffc3cc93 activity;
    private final AudioItem item;
    
    Shoutcastradio_1578042366_afffc3cc93$15(final Shoutcastradio_1578042366_afffc3cc93 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStats(final ShoutcastStats shoutcastStats) {
        activity.showTrackInfo(item, shoutcastStats);
    }
    
    @Override
    public final void onFailure(final String lastBadHtml, final int code) {
        // Any other failure code is ignored, and lastBadHtml keeps its previous value.
        if (code == -3 || code == -1) {
            activity.lastBadHtml = lastBadHtml;
        }
    }
}
