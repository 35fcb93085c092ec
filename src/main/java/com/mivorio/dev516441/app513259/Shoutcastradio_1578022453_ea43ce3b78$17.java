/*
 * Shows track info without a lookup result. It removes dialog 3, fills the title and description
 * from the captured item, blanks the other fields, sets showingTrackInfo and shows dialog 2.
 * Unlike the InfoCallback path, it calls access$5400 before filling the fields.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022453_ea43ce3b78$17
	implements Runnable
{

	final Shoutcastradio_1578022453_ea43ce3b78 activity;
	final AudioItem val$item;

	Shoutcastradio_1578022453_ea43ce3b78$17(Shoutcastradio_1578022453_ea43ce3b78 shoutcastradio_1578022453_ea43ce3b78, AudioItem audioitem)
	{
		activity = shoutcastradio_1578022453_ea43ce3b78;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Shoutcastradio_1578022453_ea43ce3b78.access$5200(activity);
		Shoutcastradio_1578022453_ea43ce3b78.access$5400(activity);
		activity.trackInfoTitle = val$item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = val$item.description;
		Shoutcastradio_1578022453_ea43ce3b78.access$5000(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
