/*
 * Forwards ShoutcastStatsFetcher results for one AudioItem to the outer activity: loaded stats go
 * to onTrackInfoLoaded with that item, and error responses for the two listed codes are kept in
 * lastBadHtml.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020803_78afdc9e3d$15 implements ShoutcastStatsFetcher.TrackListener {
	
	final Shoutcastradio_1578020803_78afdc9e3d this$0;
	
	final AudioItem item;
	
	Shoutcastradio_1578020803_78afdc9e3d$15(Shoutcastradio_1578020803_78afdc9e3d this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onStatsLoaded(ShoutcastStats stats) {
		this$0.onTrackInfoLoaded(item, stats);
	}

	@Override
	public final void onError(String html, int status) {
		// keep the response only for error codes -3 and -1
		if (status == -3 || status == -1)
			this$0.lastBadHtml = html;
	}
}
