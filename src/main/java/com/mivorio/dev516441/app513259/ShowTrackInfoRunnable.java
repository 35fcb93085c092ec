/*
 * Shows the track-info dialog for one AudioItem without looked-up details: it removes loading
 * dialog 3, clears the pending request, takes title and description from the item with the other
 * fields empty, and opens dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class ShowTrackInfoRunnable implements Runnable {
    ShowTrackInfoRunnable(Shoutcastradio_1578022516_8857d17880 outer,
                          AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	Shoutcastradio_1578022516_8857d17880 outer;
	AudioItem item;
	
	public final void run() {
		// dialog 3: loading track info, dialog 2: track info
		outer.removeDialog(3);
		outer.resetTrackInfoRequest();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.applyTrackInfo();
		outer.showingTrackInfo = true;
		outer.refreshTrackInfoViews();
		outer.showDialog(2);
	}

}
