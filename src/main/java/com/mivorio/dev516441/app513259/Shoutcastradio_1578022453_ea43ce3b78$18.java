/*
 * Removes dialog 3 and tells the user that track info could not be fetched.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578022453_ea43ce3b78$18
	implements Runnable
{

	final Shoutcastradio_1578022453_ea43ce3b78 activity;

	Shoutcastradio_1578022453_ea43ce3b78$18(Shoutcastradio_1578022453_ea43ce3b78 shoutcastradio_1578022453_ea43ce3b78)
	{
		activity = shoutcastradio_1578022453_ea43ce3b78;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// 1 is Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
