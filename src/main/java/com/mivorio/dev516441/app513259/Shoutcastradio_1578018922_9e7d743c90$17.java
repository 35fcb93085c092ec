/*
 * Runnable that shows dialog 2 for one AudioItem with only its title and description: the artist,
 * album, year and shoutcast fields are set to empty strings.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018922_9e7d743c90$17 implements Runnable
{
  final AudioItem val$item;
  final Shoutcastradio_1578018922_9e7d743c90 this$0;
  
  Shoutcastradio_1578018922_9e7d743c90$17(final Shoutcastradio_1578018922_9e7d743c90 this$0, final AudioItem val$item) {
	this.this$0 = this$0;
	this.val$item = val$item;
  }
  
  @Override
  public final void run() {
	this.this$0.removeDialog(3);
	Shoutcastradio_1578018922_9e7d743c90.access$5200(this.this$0);
	// access$5400 runs here before the fields are filled, whereas the callback in $16 calls it
	// after setting showingTrackInfo.
	Shoutcastradio_1578018922_9e7d743c90.access$5400(this.this$0);
	this.this$0.trackInfoTitle = this.val$item.title;
	this.this$0.trackInfoArtist = "";
	this.this$0.trackInfoAlbum = "";
	this.this$0.trackInfoYear = "";
	this.this$0.trackInfoShoutcast = "";
	this.this$0.trackInfoDescription = this.val$item.description;
	Shoutcastradio_1578018922_9e7d743c90.access$5000(this.this$0);
	this.this$0.showingTrackInfo = true;
	this.this$0.showDialog(2);
  }
}
