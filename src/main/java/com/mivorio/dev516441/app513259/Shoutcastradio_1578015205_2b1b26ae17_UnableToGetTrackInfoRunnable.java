package com.mivorio.dev516441.app513259;

import android.widget.Toast;

/*
	The UnableToGetTrackInfoRunnable invokes removeDialog() in the main
	activity to dismiss the "Getting track info..." dialog and tells the user
	that the track info could not be retrieved.
	
	*/
final class Shoutcastradio_1578015205_2b1b26ae17_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1578015205_2b1b26ae17 owner;

    /**
     * The constructor is used to store the Activity that the runnable is
     * belonging to
     *
     * @param p_activity A reference to the Activity that the runnable is
     *                   belonging to.
     */
    Shoutcastradio_1578015205_2b1b26ae17_UnableToGetTrackInfoRunnable( Shoutcastradio_1578015205_2b1b26ae17 p_activity ) {
        // store the activity that this belongs to
        owner = p_activity;
    }   //-constructor

    /*
      dismiss the getting info dialog and show the error toast
      */
    @Override
    public void run() {
        // This uses the same dialog id that the track info paths remove, and the toast uses the
        // activity as its context.
        owner.removeDialog( 3 );
        // show the toast
        Toast.makeText( owner,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG ).show();
    }   //-method
}   //RUNNABLE Shoutcastradio_1578015205_2b1b26ae17_UnableToGetTrackInfoRunnable
