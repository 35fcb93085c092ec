/*
 * Track-info callback for one AudioItem that removes dialog 3, fills the owner's trackInfo fields
 * and then shows dialog 2. Every field is assigned before access$5000, access$5400 and
 * showDialog(2) run.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578022123_86fc2644a7$16 implements InfoCallback {
    final Shoutcastradio_1578022123_86fc2644a7 owner;
    final AudioItem item;

    Shoutcastradio_1578022123_86fc2644a7$16(Shoutcastradio_1578022123_86fc2644a7 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        Shoutcastradio_1578022123_86fc2644a7.access$5200(owner);
        owner.trackInfoTitle = item.title;
        // A null trackinfo still opens the dialog, with empty artist, album and year. Title and
        // description always come from the item.
        if (trackinfo != null) {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Always cleared here, whether or not trackinfo was received.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Shoutcastradio_1578022123_86fc2644a7.access$5000(owner);
        owner.showingTrackInfo = true;
        Shoutcastradio_1578022123_86fc2644a7.access$5400(owner);
        owner.showDialog(2);
    }
}
