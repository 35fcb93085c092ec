package com.mivorio.dev516441.app513259;

/*
	the StreamResultListener receives shoutcast stream stats and passes them
	to the showTrackInfo() method of the main activity;
	
	error messages for the codes -3 and -1 are kept in the main activity
	*/
final class Shoutcastradio_1578015205_2b1b26ae17_StreamResultListener implements
        StreamInfoTask.TrackListener {
    /**
     * Storage for the Audio object
     */
    private final AudioItem item;
    // hook to the main activity
    final Shoutcastradio_1578015205_2b1b26ae17 owner;

    /*
      this constructor stores info about this result listener
      */
    Shoutcastradio_1578015205_2b1b26ae17_StreamResultListener( Shoutcastradio_1578015205_2b1b26ae17 p_owner,
                                                               AudioItem a ) {
        // stuff the item info in this listener
        item = a;
        // A listener is bound to one activity and one audio item: onStats shows stats for that
        // item, and onError writes only to that activity's lastBadHtml.
        owner = p_owner;
    }   //-constructor

    /**
     * Callback for when stats are gathered
     *
     * @param p_stats the gathered stream stats
     */
    @Override
    public void onStats( ShoutcastStats p_stats ) {
        // display the track info
        owner.showTrackInfo( item, p_stats );
    }

    /**
     * Callback for when there's an error trying to get the stats
     *
     * @param p_message the error message
     * @param p_code    the error code
     */
    @Override
    public void onError( final String p_message, final int p_code ) {
        // for these error codes, keep the message for later
        if ( p_code == -3 ) {
            // Codes -3 and -1 both store the message. Any other code is ignored, so lastBadHtml
            // keeps whatever it held before.
            owner.lastBadHtml = p_message;
        } else if ( p_code == -1 ) {
            owner.lastBadHtml = p_message;
        }
    }   //-method
}
