/*
 * Listens to a stream info task for one station item: each track change is passed with that item
 * to access$3100 on the owning object.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042929_b6448f8de2$15 implements StreamInfoTask.TrackListener {
    
    final AudioItem val$item;
    final Shoutcastradio_1578042929_b6448f8de2 this$0;
    
    Shoutcastradio_1578042929_b6448f8de2$15(final Shoutcastradio_1578042929_b6448f8de2 arg1, final AudioItem item) {
        this.this$0 = arg1;
        this.val$item = item;
    }
    
    @Override
    public final void onTrackChanged(final ShoutcastStats shoutcastStats) {
        Shoutcastradio_1578042929_b6448f8de2.access$3100(this.this$0, this.val$item, shoutcastStats);
    }
    
    @Override
    public final void onConnectResult(final String streamServer, final int connectResult) {
        // A connect result of -3 or -1 records the server in failedStreamServer; any other result
        // is ignored.
        if (connectResult == -3 || connectResult == -1) {
            this.this$0.failedStreamServer = streamServer;
        }
    }
}
