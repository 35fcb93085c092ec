/*
 * Receives stats for one AudioItem and passes them with that item to the activity through
 * access$3100. On error code -3 or -1 it stores the returned html in lastBadHtml, and it ignores
 * other codes.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022453_ea43ce3b78$15
	implements StatsFetcher.TrackListener
{

	final Shoutcastradio_1578022453_ea43ce3b78 activity;
	final AudioItem val$item;

	Shoutcastradio_1578022453_ea43ce3b78$15(Shoutcastradio_1578022453_ea43ce3b78 shoutcastradio_1578022453_ea43ce3b78, AudioItem audioitem)
	{
		activity = shoutcastradio_1578022453_ea43ce3b78;
		val$item = audioitem;
	}

	@Override
	public final void onStatsReceived(ShoutcastStats stats)
	{
		Shoutcastradio_1578022453_ea43ce3b78.access$3100(activity, val$item, stats);
	}

	@Override
	public final void onError(String html, int errorCode)
	{
		if (errorCode == -3 || errorCode == -1)
			activity.lastBadHtml = html;
	}
}
