/*
 * Track-info callback for one AudioItem. It removes dialog 3 and copies the item's name and url
 * into the outer object. It takes artist, title and album from the result, or empty strings when
 * the result is null. Then it clears trackDetails, sets trackInfoShown and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020683_904674e4ee$16 implements TrackInfoCallback {

	final Shoutcastradio_1578020683_904674e4ee this$0;
	final AudioItem val$item;

	@Override
	public final void onTrackInfo(TrackInfo trackinforesult) {
		this$0.removeDialog(3);
		Shoutcastradio_1578020683_904674e4ee.access$5200(this$0);
		this$0.stationName = val$item.name;
		if (trackinforesult != null) {
			this$0.trackArtist = trackinforesult.artist;
			this$0.trackTitle = trackinforesult.title;
			this$0.trackAlbum = trackinforesult.album;
		}
		else
		{
			this$0.trackArtist = "";
			this$0.trackTitle = "";
			this$0.trackAlbum = "";
		}
		this$0.trackDetails = "";
		this$0.stationUrl = val$item.url;
		Shoutcastradio_1578020683_904674e4ee.access$5000(this$0);
		this$0.trackInfoShown = true;
		Shoutcastradio_1578020683_904674e4ee.access$5400(this$0);
		this$0.showDialog(2);
	}

	Shoutcastradio_1578020683_904674e4ee$16(Shoutcastradio_1578020683_904674e4ee activity, AudioItem audioitem) {
		this$0 = activity;
		val$item = audioitem;
	}
}
