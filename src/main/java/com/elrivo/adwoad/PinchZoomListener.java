/*
 * Turns two-finger pinches into zoom steps on the web view by comparing the distance between the
 * two pointers from one move to the next. A change of 25 pixels or more zooms out when the fingers
 * close and in when they spread. The stored coordinates set to -1 mark that no pinch baseline
 * exists, and onTouch returns false so the view still handles every touch itself.
 */
package com.elrivo.adwoad;

import android.view.MotionEvent;
import android.view.View;

final class PinchZoomListener
  implements View.OnTouchListener
{
  private AdWebView webView;
  
  PinchZoomListener(AdWebView webView) { this.webView = webView; }
  
  private float prevX0;
  private float prevY0;
  private float prevX1;
  private float prevY1;
  private float curX0;
  private float curY0;
  private float curX1;
  private float curY1;
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction())
    {
    // The second finger going down records the baseline position of both pointers.
    case MotionEvent.ACTION_POINTER_2_DOWN: 
      if (event.getPointerCount() == 2) {
        this.prevX0 = event.getX(0);
        this.prevY0 = event.getY(0);
        this.prevX1 = event.getX(1);
        this.prevY1 = event.getY(1);
      }
      break;
    case MotionEvent.ACTION_MOVE: 
      // Moves only count while exactly two pointers are down and a baseline from the second finger
      // is stored.
      if (event.getPointerCount() == 2) { if ((this.prevX0 != -1.0F) || (this.prevX1 != -1.0F)) {
          this.curX0 = event.getX(0);
          this.curY0 = event.getY(0);
          this.curX1 = event.getX(1);
          this.curY1 = event.getY(1);
          // Both distances are straight-line lengths between the two pointers.
          float prevPinchRange = (float)Math.sqrt(Math.pow(this.prevX1 - this.prevX0, 2.0D) + Math.pow(this.prevY1 - this.prevY0, 2.0D));
          float curPinchRange = (float)Math.sqrt(Math.pow(this.curX1 - this.curX0, 2.0D) + Math.pow(this.curY1 - this.curY0, 2.0D));
          // Example: fingers 100 px apart, now 70 apart, gives a drop of 30, which is at least 25,
          // so the view zooms out; at 110 apart the gain of 10 changes nothing.
          if (prevPinchRange - curPinchRange >= 25.0F) {
            this.webView.zoomOut();
          } else if (curPinchRange - prevPinchRange >= 25.0F) {
            this.webView.zoomIn();
          }
          // The baseline moves on every event, even without a zoom, so each step is measured
          // against the previous event only.
          this.prevX0 = this.curX0;
          this.prevX1 = this.curX1;
          this.prevY0 = this.curY0;
          this.prevY1 = this.curY1;
        }
      }
      break;
    case MotionEvent.ACTION_UP: 
      // Lifting the last finger clears the baseline so a new pinch starts fresh.
      if (event.getPointerCount() < 2) {
        this.prevX0 = -1.0F;
        this.prevY0 = -1.0F;
        this.prevX1 = -1.0F;
        this.prevY1 = -1.0F;
      }
      break;
    }
    
    // Returning false leaves the event unconsumed, so scrolling and taps still reach the web view.
    return false;
  }
}
