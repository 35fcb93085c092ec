/*
 * Callback run when track info arrives for an item. It removes dialog 3, fills the activity's
 * track-info fields from the item's title and description and from the returned artist, album and
 * year, and then shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578017660_5d25ef1fc2$16 implements InfoCallback
{
	final AudioItem item;
	final Shoutcastradio_1578017660_5d25ef1fc2 activity;
	
	Shoutcastradio_1578017660_5d25ef1fc2$16(
		Shoutcastradio_1578017660_5d25ef1fc2 activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		Shoutcastradio_1578017660_5d25ef1fc2.access$5200(activity);
        activity.trackInfoTitle = item.title;
        // A null trackInfo blanks artist, album and year, so values from an earlier item are not
        // shown.
        if (trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else
        {
        	activity.trackInfoArtist = "";
        	activity.trackInfoAlbum = "";
        	activity.trackInfoYear = "";
        }
        // The shoutcast field is blanked in both cases.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
    	Shoutcastradio_1578017660_5d25ef1fc2.access$5000(activity);
        activity.showingTrackInfo = true;
		Shoutcastradio_1578017660_5d25ef1fc2.access$5400(
			activity);
        activity.showDialog(2);
	}
}
