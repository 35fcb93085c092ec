/*
 * Stream listener bound to one activity and one AudioItem: it forwards received stats to the
 * activity together with that item, and keeps a status message in the activity's streamMessage
 * only for codes -3 and -1.
 */
package com.mivorio.dev516441.app513259;

    final class Shoutcastradio_1578044431_eb056f27c5$15
        implements StreamInfoTask.TrackListener
    {

        @Override
        public final void onStatsReceived(ShoutcastStats shoutcaststats)
        {
            this$0.onTransportStatsReceived(item, shoutcaststats);
        }

        @Override
        public final void onStatusMessage(String s, int i)
        {
            // Any other code leaves streamMessage unchanged.
            if (i == -3 || i == -1)
            {
                this$0.streamMessage = s;
            }
        }

        final Shoutcastradio_1578044431_eb056f27c5 this$0;
        final AudioItem item;

            Shoutcastradio_1578044431_eb056f27c5$15(Shoutcastradio_1578044431_eb056f27c5 activity, AudioItem audioitem)
            {
                this$0 = activity;
                item = audioitem;
             }
    }
