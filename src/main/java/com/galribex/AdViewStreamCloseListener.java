/*
 * On click, reports the close to the stream's ad listener and then calls cancelAll(true) on the
 * stream; nothing happens when no listener is set.
 */
package com.galribex;

import android.view.View;

final class AdViewStreamCloseListener implements View.OnClickListener {
   private AdViewStream stream;

	AdViewStreamCloseListener(AdViewStream adViewStream) {
		stream = adViewStream;
	}

   @Override
   public final void onClick(View v) {
	  if (stream.adViewInterface != null) {
		 stream.adViewInterface.onClosedAd();
		 stream.cancelAll(true);
	  }
   }
}
