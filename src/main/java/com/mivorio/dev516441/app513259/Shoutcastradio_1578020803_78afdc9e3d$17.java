/*
 * Shows the track-info dialog from the AudioItem alone: after dropping dialog 3 and the loading
 * indicator, only title and description are set and every other track field is blanked.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578020803_78afdc9e3d$17 implements Runnable {
	
	final Shoutcastradio_1578020803_78afdc9e3d this$0;
	
	final AudioItem item;

	Shoutcastradio_1578020803_78afdc9e3d$17(Shoutcastradio_1578020803_78afdc9e3d this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void run() {
        this$0.removeDialog(3);
        this$0.hideLoadingIndicator();
        // Here the state is cleared before the fields are filled and the dialog is shown.
        this$0.clearTrackInfoState();
        this$0.trackTitle = item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackYear = "";
        this$0.trackShoutcast = "";
        this$0.trackDescription = item.description;
        this$0.refreshTrackInfo();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
	}
}
