/*
 * Receives stats from a ShoutcastStatsReader for one AudioItem on behalf of the outer class: stats
 * go with that item to access$3100, and an error of type -3 or -1 is stored in streamError.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578044153_b5ee9a65d8$15 implements ShoutcastStatsReader.TrackListener {

	Shoutcastradio_1578044153_b5ee9a65d8$15(Shoutcastradio_1578044153_b5ee9a65d8 this$0,
			AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	final Shoutcastradio_1578044153_b5ee9a65d8 this$0;

	final AudioItem audioItem;

	@Override
	public final void onError(String error, int type) 
    {           
        // Errors of any other type are dropped, so streamError keeps its earlier value.
        if (type == -3 || type == -1)
        {
			this$0.streamError = error;
        }
    }
	
	@Override
    public final void onStatsReceived(ShoutcastStats stats) 
    {
		Shoutcastradio_1578044153_b5ee9a65d8.access$3100(this$0,audioItem,stats);
    }
}
