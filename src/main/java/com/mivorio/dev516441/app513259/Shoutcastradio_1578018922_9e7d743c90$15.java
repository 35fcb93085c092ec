/*
 * Listener tied to one AudioItem for a stats lookup: loaded stats are passed with the item to the
 * outer object through access$3100, and an error with code -3 or -1 stores the failed URL on the
 * outer object, while any other code is ignored.
 */
package com.mivorio.dev516441.app513259;

final class Shoutcastradio_1578018922_9e7d743c90$15 implements StreamInfoTask.TrackListener
{
  final AudioItem val$item;
  final Shoutcastradio_1578018922_9e7d743c90 this$0;

  Shoutcastradio_1578018922_9e7d743c90$15(final Shoutcastradio_1578018922_9e7d743c90 this$0, final AudioItem val$item) {
	this.this$0 = this$0;
	this.val$item = val$item;
  }

  @Override
  public final void onStatsLoaded(final ShoutcastStats shoutcastStats) {
	Shoutcastradio_1578018922_9e7d743c90.access$3100(this.this$0, this.val$item, shoutcastStats);
  }

  @Override
  public final void onError(final String lastFailedUrl, final int code) {
	if (code == -3 || code == -1) {
	  this.this$0.lastFailedUrl = lastFailedUrl;
	}
  }
}
