/*
 * Shows the track info dialog for one item with only its title and description, clearing the other
 * track-info fields; unlike the InfoCallback path, setTabHost runs before update and before
 * showingTrackInfo is set.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022176_9f0daaeb11$17
		implements Runnable {

	final AudioItem item;
	final Shoutcastradio_1578022176_9f0daaeb11 outer;

	Shoutcastradio_1578022176_9f0daaeb11$17(final Shoutcastradio_1578022176_9f0daaeb11 outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	public final void run() {
		// 3: track info progress dialog
		outer.removeDialog(3);

		outer.searchArtwork();
		outer.setTabHost();
		
		outer.trackInfoTitle = item.title;		
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;

		outer.update();
		
		outer.showingTrackInfo = true;

		// 2: track info dialog
		outer.showDialog(2);
	}

}
