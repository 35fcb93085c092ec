/*
 * Handles a track-info reply for one audio item: it closes dialog 3, fills the owner's track info
 * fields, marks the info as showing and opens dialog 2. Title and description always come from the
 * audio item. Artist, album and year come from trackInfo, or are blanked when it is null, and the
 * Shoutcast field is always cleared.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578042441_29bc304737$16 implements InfoCallback {
    final /* synthetic */ AudioItem audioItem;
    final /* synthetic */ Shoutcastradio_1578042441_29bc304737 this$0;

    Shoutcastradio_1578042441_29bc304737$16(Shoutcastradio_1578042441_29bc304737 shoutcastradio_1578042441_29bc304737, AudioItem audioitem) {
        this$0 = shoutcastradio_1578042441_29bc304737;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Shoutcastradio_1578042441_29bc304737.access$5200(this$0);
        this$0.trackInfoTitle = audioItem.title;
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioItem.description;
        // access$5000 runs only after every track info field has been assigned, so it sees the new
        // values.
        Shoutcastradio_1578042441_29bc304737.access$5000(this$0);
        this$0.showingTrackInfo = true;
        Shoutcastradio_1578042441_29bc304737.access$5400(this$0);
        this$0.showDialog(2);
    }
}
