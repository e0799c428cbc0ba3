/*
 * Shows an application's icon, loaded by URL, once the app registry knows the app. setApp clears
 * the image for id 0, loads at once when the registry already contains the id, and otherwise
 * registers this view as a monitor so onDataStateChanged can load the icon later. The view
 * collapses whenever it has no image.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.AppMonitorRegistry;
import com.jalvedex.si.DataState;
import com.jalvedex.si.DataStateListener;

public class AppIconView extends LazyImageView
  implements DataStateListener
{
  private int appId;

  public AppIconView(Context context)
  {
    super(context);
  }

  public AppIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AppIconView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public static String composeAppIconUrl(int appId)
  {
    // For id 42 this gives "appicon?id=42".
    return "appicon?id=" + appId;
  }

  public int getAppID() {
    return this.appId;
  }

  /**
   * Returns true only when the icon URL was set.
   */
  public boolean onDataStateChanged(DataState state) {
    if (AppContext.appMonitorRegistry.contains(this.appId)) {
      setImageUrl(composeAppIconUrl(this.appId));
      return true;
    }
    return false;
  }

  public void setApp(int appId) {
    this.appId = appId;
    AppMonitorRegistry registry = AppContext.appMonitorRegistry;
    if (appId == 0) {
      setImageUrl(null);
      registry.unregisterMonitor(this);
      return;
    }
    if (registry.contains(this.appId)) {
      setImageUrl(composeAppIconUrl(appId));
      return;
    }
    // Until the registry has the app, the view keeps whatever image it had.
    registry.registerMonitor(this);
  }

  public void setImageDrawable(Drawable drawable)
  {
    super.setImageDrawable(drawable);
    // A view without an image takes no space.
    setVisibility(null == drawable ? View.GONE : View.VISIBLE);
  }
}
