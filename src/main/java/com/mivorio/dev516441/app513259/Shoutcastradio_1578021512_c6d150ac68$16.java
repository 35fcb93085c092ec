/*
 * Takes a TrackInfo result for one AudioItem, removes dialog 3, fills the activity's trackInfo
 * fields and then shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021512_c6d150ac68$16 implements InfoCallback {
	final Shoutcastradio_1578021512_c6d150ac68 this$0;
	final AudioItem val$item;

	Shoutcastradio_1578021512_c6d150ac68$16(Shoutcastradio_1578021512_c6d150ac68 activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.this$0.removeDialog(3);
		Shoutcastradio_1578021512_c6d150ac68.access$5200(this.this$0);
		// The title and description always come from the item, whatever the result.
		this.this$0.trackInfoTitle = this.val$item.title;
		if (info != null) {
			this.this$0.trackInfoArtist = info.artist;
			this.this$0.trackInfoAlbum = info.album;
			this.this$0.trackInfoYear = info.year;
		}
		 else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}

		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Shoutcastradio_1578021512_c6d150ac68.access$5000(this.this$0);
		// The flag is set before access$5400 and showDialog run.
		this.this$0.showingTrackInfo = true;
		Shoutcastradio_1578021512_c6d150ac68.access$5400(this.this$0);
		this.this$0.showDialog(2);
	}

}
