package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021647_cc5a850027$16 implements InfoCallback {
    final Shoutcastradio_1578021647_cc5a850027 shoutcastradio;
    final AudioItem item;

    Shoutcastradio_1578021647_cc5a850027$16(Shoutcastradio_1578021647_cc5a850027 shoutcastradio, AudioItem item) {
        this.shoutcastradio = shoutcastradio;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo info) {
        this.shoutcastradio.removeDialog(3);
        // Runs first, so only the fields set below remain.
        this.shoutcastradio.clearTrackInfo();
        this.shoutcastradio.trackInfoTitle = this.item.title;
        if (info != null) {
            this.shoutcastradio.trackInfoArtist = info.artist;
            this.shoutcastradio.trackInfoAlbum = info.album;
            this.shoutcastradio.trackInfoYear = info.year;
        } else {
            this.shoutcastradio.trackInfoArtist = "";
            this.shoutcastradio.trackInfoAlbum = "";
            this.shoutcastradio.trackInfoYear = "";
        }
        this.shoutcastradio.trackInfoShoutcast = "";
        this.shoutcastradio.trackInfoDescription = this.item.description;
        this.shoutcastradio.updateTrackInfoViews();
        this.shoutcastradio.showingTrackInfo = true;
        // Prepared after the fields are filled and before dialog 2 is shown.
        this.shoutcastradio.prepareTrackInfoDialog();
        this.shoutcastradio.showDialog(2);
    }
}
