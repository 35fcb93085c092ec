/*
 * Removes dialog 3, then shows dialog 2 for one AudioItem with only its title and description.
 * Artist, album, year and shoutcast are set to empty strings. Unlike the TrackInfo callback, it
 * calls access$5400 before assigning the fields.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022123_86fc2644a7$17 implements Runnable {
    final Shoutcastradio_1578022123_86fc2644a7 owner;
    final AudioItem item;

    Shoutcastradio_1578022123_86fc2644a7$17(Shoutcastradio_1578022123_86fc2644a7 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Shoutcastradio_1578022123_86fc2644a7.access$5200(owner);
        Shoutcastradio_1578022123_86fc2644a7.access$5400(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Shoutcastradio_1578022123_86fc2644a7.access$5000(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
