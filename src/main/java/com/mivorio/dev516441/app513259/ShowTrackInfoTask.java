/*
 * A Runnable that shows track info for an AudioItem using only its own title and description,
 * setting artist, album, year and the shoutcast field to empty strings; it removes the owner's
 * dialog 3, fills the owner's fields and views, and then shows dialog 2.
 */
package com.mivorio.dev516441.app513259;

final class ShowTrackInfoTask implements Runnable {
	private final AudioItem item;
	final Shoutcastradio_1578017314_27dcab4fcb owner;
	
	ShowTrackInfoTask(final Shoutcastradio_1578017314_27dcab4fcb owner, AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {	
		owner.removeDialog(3);
		owner.clearTrackInfo();
		// The fields are filled here; updateTrackInfoViews then puts them into the views.
		owner.trackInfoTitle = this.item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = this.item.description;
		owner.updateTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		// Fields, views and the dialog are prepared before this call, so the dialog opens with
		// this item's data.
		owner.showDialog(2);
	}

}
