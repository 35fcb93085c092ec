/*
 * Runnable that removes dialog 3 and then fills the outer object's station fields from the item.
 * Each track field is set to an empty string. Unlike the track-info callback, it calls access$5400
 * before the fields are assigned instead of after, and then it shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020683_904674e4ee$17 implements Runnable {

	final Shoutcastradio_1578020683_904674e4ee this$0;
	final AudioItem val$item;

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Shoutcastradio_1578020683_904674e4ee.access$5200(this$0);
		Shoutcastradio_1578020683_904674e4ee.access$5400(this$0);
		this$0.stationName = val$item.name;
		this$0.trackArtist = "";
		this$0.trackTitle = "";
		this$0.trackAlbum = "";
		this$0.trackDetails = "";
		this$0.stationUrl = val$item.url;
		Shoutcastradio_1578020683_904674e4ee.access$5000(this$0);
		this$0.trackInfoShown = true;
		this$0.showDialog(2);
	}

	Shoutcastradio_1578020683_904674e4ee$17(Shoutcastradio_1578020683_904674e4ee activity, AudioItem audioitem) {
		this$0 = activity;
		val$item = audioitem;
	}
}
