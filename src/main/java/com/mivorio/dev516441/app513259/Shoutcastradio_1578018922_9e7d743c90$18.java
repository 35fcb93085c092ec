/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer object as the context.
 */
package com.mivorio.dev516441.app513259;

import android.widget.Toast;

final class Shoutcastradio_1578018922_9e7d743c90$18 implements Runnable
{
  final Shoutcastradio_1578018922_9e7d743c90 this$0;
  
  Shoutcastradio_1578018922_9e7d743c90$18(final Shoutcastradio_1578018922_9e7d743c90 this$0) {
	this.this$0 = this$0;
  }
  
  @Override
  public final void run() {
	this.this$0.removeDialog(3);
	Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
