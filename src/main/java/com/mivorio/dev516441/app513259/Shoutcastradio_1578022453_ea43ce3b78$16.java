/*
 * Takes the looked-up track info, removes dialog 3 and fills the activity's track-info fields.
 * Title and description come from the captured item, artist, album and year come from trackInfo,
 * and the Shoutcast field is cleared. It then marks showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022453_ea43ce3b78$16
	implements InfoCallback
{

	final Shoutcastradio_1578022453_ea43ce3b78 activity;
	final AudioItem val$item;

	Shoutcastradio_1578022453_ea43ce3b78$16(Shoutcastradio_1578022453_ea43ce3b78 shoutcastradio_1578022453_ea43ce3b78, AudioItem audioitem)
	{
		activity = shoutcastradio_1578022453_ea43ce3b78;
		val$item = audioitem;
	}

	@Override
	public final void onInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		Shoutcastradio_1578022453_ea43ce3b78.access$5200(activity);
		activity.trackInfoTitle = val$item.title;
		// A null trackInfo still opens the dialog, with artist, album and year blank.
		if (trackInfo != null)
		{
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = val$item.description;
		Shoutcastradio_1578022453_ea43ce3b78.access$5000(activity);
		activity.showingTrackInfo = true;
		Shoutcastradio_1578022453_ea43ce3b78.access$5400(activity);
		activity.showDialog(2);
	}
}
