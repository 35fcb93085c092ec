/*
 * Callback that fills the owner's track-info fields from a loaded TrackInfo together with the
 * item's title and description, then refreshes the views and shows dialog 2 after removing dialog
 * 3.
 */
package com.mivorio.dev516441.app513259;

final class TrackInfoLoadListener implements InfoCallback {
	private final AudioItem item;
	final Shoutcastradio_1578017314_27dcab4fcb owner;
	
	TrackInfoLoadListener(final Shoutcastradio_1578017314_27dcab4fcb owner, final AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onTrackInfoLoaded(final TrackInfo info) {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.trackInfoTitle = this.item.title;
		// A null result still opens the dialog, with artist, album and year left empty.
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = this.item.description;
		owner.updateTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}

}
