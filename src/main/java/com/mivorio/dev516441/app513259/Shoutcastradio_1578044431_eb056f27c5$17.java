/*
 * Runnable that shows the item's station title and description with blank song fields, the same
 * result as the track-info callback gives for null info, except that the power button is enabled
 * before the fields are displayed rather than after.
 */
package com.mivorio.dev516441.app513259;

    final class Shoutcastradio_1578044431_eb056f27c5$17
        implements Runnable
    {

        @Override
        public final void run()
        {
            this$0.removeDialog(3);
            this$0.onClearTrackInfoUi();
            this$0.onEnablePowerButtonUi();
            this$0.infoStationTitle = item.title;
            this$0.infoSongTitle = "";
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoExtra = "";
            this$0.infoDescription = item.description;
            this$0.onDisplayTrackInfoUi();
            // Set even though no song details were received, as in the null-info case of the
            // callback.
            this$0.trackInfoAvailable = true;
            this$0.showDialog(2);
        }

        final Shoutcastradio_1578044431_eb056f27c5 this$0;
        final AudioItem item;

            Shoutcastradio_1578044431_eb056f27c5$17(Shoutcastradio_1578044431_eb056f27c5 activity, AudioItem audioitem)
            {
                this$0 = activity;
                item = audioitem;
             }
    }
