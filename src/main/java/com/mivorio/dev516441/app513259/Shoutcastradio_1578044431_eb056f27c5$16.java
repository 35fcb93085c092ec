/*
 * Callback that copies track info for one AudioItem into the activity's info fields. The station
 * title and description always come from the item, and the song title, artist and album come from
 * the info, or are blank when it is null. The UI is cleared before the fields change and redrawn
 * after; then trackInfoAvailable is set, the power button enabled and dialog 2 shown.
 */
package com.mivorio.dev516441.app513259;

    final class Shoutcastradio_1578044431_eb056f27c5$16 implements InfoCallback
    {
        final AudioItem item;
        final Shoutcastradio_1578044431_eb056f27c5 this$0;

        @Override
        public final void onTrackInfoReceived(TrackInfo trackinfo)
        {
            this$0.removeDialog(3);
            this$0.onClearTrackInfoUi();
            this$0.infoStationTitle = item.title;
            // Null info still counts as available; only the three song fields are blanked.
            if (trackinfo != null)
            {
                this$0.infoSongTitle = trackinfo.songTitle;
                this$0.infoArtist = trackinfo.artist;
                this$0.infoAlbum = trackinfo.album;
            } else
            {
                this$0.infoSongTitle = "";
                this$0.infoArtist = "";
                this$0.infoAlbum = "";
            }
            this$0.infoExtra = "";
            this$0.infoDescription = item.description;
            this$0.onDisplayTrackInfoUi();
            this$0.trackInfoAvailable = true;
            this$0.onEnablePowerButtonUi();
            this$0.showDialog(2);
        }

        Shoutcastradio_1578044431_eb056f27c5$16(Shoutcastradio_1578044431_eb056f27c5 activity, AudioItem audioitem)
        {
            this$0 = activity;
            item = audioitem;
        }
    }
