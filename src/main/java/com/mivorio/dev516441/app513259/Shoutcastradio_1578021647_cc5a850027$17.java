package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578021647_cc5a850027$17 implements Runnable {
    final Shoutcastradio_1578021647_cc5a850027 shoutcastradio;
    final AudioItem item;

    Shoutcastradio_1578021647_cc5a850027$17(Shoutcastradio_1578021647_cc5a850027 shoutcastradio, AudioItem item) {
        this.shoutcastradio = shoutcastradio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same fields as the null-info case in the InfoCallback, except prepareTrackInfoDialog
        // runs before the fields are filled, not after.
        this.shoutcastradio.removeDialog(3);
        this.shoutcastradio.clearTrackInfo();
        this.shoutcastradio.prepareTrackInfoDialog();
        this.shoutcastradio.trackInfoTitle = this.item.title;
        this.shoutcastradio.trackInfoArtist = "";
        this.shoutcastradio.trackInfoAlbum = "";
        this.shoutcastradio.trackInfoYear = "";
        this.shoutcastradio.trackInfoShoutcast = "";
        this.shoutcastradio.trackInfoDescription = this.item.description;
        this.shoutcastradio.updateTrackInfoViews();
        this.shoutcastradio.showingTrackInfo = true;
        this.shoutcastradio.showDialog(2);
    }
}
