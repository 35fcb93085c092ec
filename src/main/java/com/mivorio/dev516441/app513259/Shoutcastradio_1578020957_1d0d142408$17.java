/*
 * Opens the track-info dialog for an item without looked-up details, setting only title and
 * description and blanking the other fields.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020957_1d0d142408$17 implements Runnable {
	final Shoutcastradio_1578020957_1d0d142408 owner;
	final AudioItem item;

	Shoutcastradio_1578020957_1d0d142408$17(Shoutcastradio_1578020957_1d0d142408 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.closeTrackInfoView();

		// Unlike the callback that has a lookup result, this starts the refresher before the
		// fields are filled.
		owner.startTrackInfoRefresher();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.startRadioIfNeeded();
		owner.showingTrackInfo = true;

		owner.showDialog(2);
	}
}
