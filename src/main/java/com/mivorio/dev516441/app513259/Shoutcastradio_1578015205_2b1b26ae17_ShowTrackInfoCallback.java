package com.mivorio.dev516441.app513259;

/*
	The ShowTrackInfoCallback receives the track info, updates the track info
	fields of the main activity and presents the TrackInfo dialog.
	
	*/
final class Shoutcastradio_1578015205_2b1b26ae17_ShowTrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1578015205_2b1b26ae17 owner;
    /**
     * Storage for the Audio object
     */
    private final AudioItem item;

    /*
      the constructor holds onto references to the activity and the audio item
      */
    Shoutcastradio_1578015205_2b1b26ae17_ShowTrackInfoCallback( Shoutcastradio_1578015205_2b1b26ae17 p_owner,
                                                                AudioItem a ) {
        // stuff the item info in ths callback
        item = a;
        owner = p_owner;
    }   //-constructor

    /*
      after getting the track info, update the info and show the track info dialog
      */
    @Override
    public void onTrackInfo( final TrackInfo i ) {
        // dismiss the getting info dialog
        owner.removeDialog( 3 );
        owner.doTitleChanged();
        // update the info fields of the main activity
        owner.trackInfoTitle = item.title;
        // A null TrackInfo is allowed. Artist, album and year then become empty strings, so no
        // values from an earlier track stay in the fields.
        if ( i != null ) {
            owner.trackInfoArtist = i.artist;
            owner.trackInfoAlbum = i.album;
            owner.trackInfoYear = i.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // set the other things to empty
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // saveTrackInfo runs only after every trackInfo field is assigned, so it always sees this
        // track's values.
        owner.saveTrackInfo();
        // now we want to show the info
        owner.showingTrackInfo = true;
        // showingTrackInfo is set before updateTitle here, so updateTitle runs with the flag
        // already true.
        owner.updateTitle();
        // do the dialog
        owner.showDialog( 2 );
    }
}
