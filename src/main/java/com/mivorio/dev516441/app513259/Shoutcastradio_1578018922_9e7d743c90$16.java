/*
 * Callback for a track-info request on one AudioItem: it removes dialog 3, fills the outer
 * object's trackInfo fields and then shows dialog 2. Artist, album and year come from the result,
 * or become empty strings when the result is null.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018922_9e7d743c90$16 implements InfoCallback
{
  final AudioItem val$item;
  final Shoutcastradio_1578018922_9e7d743c90 this$0;
  
  Shoutcastradio_1578018922_9e7d743c90$16(final Shoutcastradio_1578018922_9e7d743c90 this$0, final AudioItem val$item) {
	this.this$0 = this$0;
	this.val$item = val$item;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
	this.this$0.removeDialog(3);
	Shoutcastradio_1578018922_9e7d743c90.access$5200(this.this$0);
	this.this$0.trackInfoTitle = this.val$item.title;
	if (trackInfo != null) {
	  this.this$0.trackInfoArtist = trackInfo.artist;
	  this.this$0.trackInfoAlbum = trackInfo.album;
	  this.this$0.trackInfoYear = trackInfo.year;
	}
	else {
	  this.this$0.trackInfoArtist = "";
	  this.this$0.trackInfoAlbum = "";
	  this.this$0.trackInfoYear = "";
	}
	// The shoutcast field is always cleared here, and the title and description come from the item
	// rather than from trackInfo.
	this.this$0.trackInfoShoutcast = "";
	this.this$0.trackInfoDescription = this.val$item.description;
	Shoutcastradio_1578018922_9e7d743c90.access$5000(this.this$0);
	this.this$0.showingTrackInfo = true;
	// Runs after showingTrackInfo is set and before dialog 2 is shown.
	Shoutcastradio_1578018922_9e7d743c90.access$5400(this.this$0);
	this.this$0.showDialog(2);
  }
}
