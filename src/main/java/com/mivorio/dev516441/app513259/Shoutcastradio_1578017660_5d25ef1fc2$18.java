/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string
 * instead of track details.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578017660_5d25ef1fc2$18 implements Runnable
{
	final Shoutcastradio_1578017660_5d25ef1fc2 activity;
	
	Shoutcastradio_1578017660_5d25ef1fc2$18(
		Shoutcastradio_1578017660_5d25ef1fc2 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
        Toast.makeText(
        	activity,
        	com.mivorio.dev516441.app513259.R.string.unable_to_get_track_info,
        	Toast.LENGTH_LONG).show();
	}
}
