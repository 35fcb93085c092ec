/*
 * Listener for one item's stream stats: it passes loaded stats with the item to the activity's
 * access$3100, and on error codes -3 or -1 it keeps the returned HTML in the activity's
 * lastBadHtml.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578017660_5d25ef1fc2$15 implements StreamInfoTask.TrackListener
{
	final AudioItem item;
	final Shoutcastradio_1578017660_5d25ef1fc2 activity;
	
	Shoutcastradio_1578017660_5d25ef1fc2$15(
		Shoutcastradio_1578017660_5d25ef1fc2 activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStatsLoaded(ShoutcastStats stats)
	{
		Shoutcastradio_1578017660_5d25ef1fc2
			.access$3100(activity, item, stats);
	}
	
	@Override
	public final void onError(String html, int errorCode)
	{
		// Any other error code leaves lastBadHtml unchanged.
		if (errorCode == -3
        	|| errorCode == -1)
        {
			activity.lastBadHtml = html;
        }
	}
}
