/*
 * Runnable that fills the outer screen's track fields from one item alone, the same result $16
 * gives for a null TrackInfo.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044722_5e1fb9bb60$17 implements Runnable {
	final Shoutcastradio_1578044722_5e1fb9bb60 outer;
	final AudioItem item;
	Shoutcastradio_1578044722_5e1fb9bb60$17(Shoutcastradio_1578044722_5e1fb9bb60 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void run() {
		// Shows dialog 2 with only the item's title and description.
		outer.removeDialog(3);
		outer.resetTrackInfo();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		// Follows the same order as $16: every field is reset and set before the text is built,
		// and showingTrackInfo is set before the views refresh and the dialog opens.
		outer.buildTrackInfoText();
		outer.showingTrackInfo = true;
		outer.refreshTrackInfoViews();
		outer.showDialog(2);        		        		
	}
	
}
