/*
 * Runnable that shows dialog 2 for an item with only its title and description filled in. Artist,
 * album, year and the shoutcast field are blanked, giving the same fields as the null-info case in
 * $16.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578017660_5d25ef1fc2$17 implements Runnable
{
	final AudioItem item;
	final Shoutcastradio_1578017660_5d25ef1fc2 activity;
	
	Shoutcastradio_1578017660_5d25ef1fc2$17(
		Shoutcastradio_1578017660_5d25ef1fc2 activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
    	Shoutcastradio_1578017660_5d25ef1fc2.access$5200(activity);
		Shoutcastradio_1578017660_5d25ef1fc2.access$5400(
			activity);
        // Unlike in $16, access$5400 runs here before the track-info fields are assigned.
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
    	Shoutcastradio_1578017660_5d25ef1fc2.access$5000(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
	}
}
