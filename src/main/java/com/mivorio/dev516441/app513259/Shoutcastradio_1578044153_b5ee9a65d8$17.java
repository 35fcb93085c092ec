/*
 * Fills the outer class's info fields from one AudioItem alone, leaving artist, album, track and
 * title empty, then sets infoReady and shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044153_b5ee9a65d8$17 implements Runnable {

	Shoutcastradio_1578044153_b5ee9a65d8$17(Shoutcastradio_1578044153_b5ee9a65d8 this$0,
			AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	final Shoutcastradio_1578044153_b5ee9a65d8 this$0;

	final AudioItem audioItem;

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Shoutcastradio_1578044153_b5ee9a65d8.access$5200(this$0);
		// Unlike the InfoCallback in $16, this runs access$5400 before the fields are filled and
		// before infoReady is set.
		Shoutcastradio_1578044153_b5ee9a65d8.access$5400(this$0);

		this$0.infoName = audioItem.name;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoTrack = "";
		this$0.infoTitle = "";
		this$0.infoDescription = audioItem.description;
		Shoutcastradio_1578044153_b5ee9a65d8.access$5000(this$0);

		this$0.infoReady = true; 
		this$0.showDialog(2);
	}

}
