package com.mivorio.dev516441.app513259;

/*
	The ShowTrackInfoRunnable fills the track info fields of the main activity
	from the audio item alone and presents the TrackInfo dialog.
	
	*/
final class Shoutcastradio_1578016578_5b373935df_ShowTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1578016578_5b373935df owner;
    /**
     * Storage for the Audio object
     */
    private final AudioItem item;

    /*
      the constructor holds onto references to the activity and the audio item
      */
    Shoutcastradio_1578016578_5b373935df_ShowTrackInfoRunnable( Shoutcastradio_1578016578_5b373935df p_owner,
                                                                AudioItem a ) {
        // stuff the item info in ths callback
        item = a;
        owner = p_owner;
    }   //-constructor

    /*
      update the info and show the track info dialog
      */
    @Override
    public void run() {
        // dismiss the getting info dialog
        owner.removeDialog( 3 );
        owner.doTitleChanged();
        // update the info fields of the main activity
        owner.trackInfoTitle = item.title;
        // No lookup result exists on this path, so artist, album, year and the shoutcast field are
        // always cleared. Only title and description come from the item.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.saveTrackInfo();
        // now we want to show the info
        owner.showingTrackInfo = true;
        owner.updateTitle();
        // do the dialog
        owner.showDialog( 2 );
    }   //-method
}   //RUNNABLE Shoutcastradio_1578016578_5b373935df_ShowTrackInfoRunnable
