package com.jalvedex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.AppMonitorRegistry;
import com.jalvedex.si.DataState;
import com.jalvedex.si.DataStateListener;

public class AppIconView extends LazyImageView
  implements DataStateListener
{
  private int appId;

  public AppIconView(Context paramContext)
  {
    super(paramContext);
  }

  public AppIconView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  public AppIconView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public static String composeAppIconUrl(int paramInt)
  {
    // Relative URL; the loader resolves it.
    return "appicon?id=" + paramInt;
  }

  public int getAppID() {
    return this.appId;
  }

  public boolean onDataStateChanged(DataState paramDataState) {
    // Loads the icon only once the registry knows the app, and returns whether it did.
    if (AppContext.appMonitorRegistry.contains(this.appId)) {
      setImageUrl(composeAppIconUrl(this.appId));
      return true;
    }
    return false;
  }

  public void setApp(int paramInt) {
    this.appId = paramInt;
    AppMonitorRegistry localAppMonitorRegistry = AppContext.appMonitorRegistry;
    // Id 0 clears the icon and stops listening for data changes.
    if (paramInt == 0) {
      setImageUrl(null);
      localAppMonitorRegistry.unregisterMonitor(this);
      return;
    }
    if (localAppMonitorRegistry.contains(this.appId)) {
      setImageUrl(composeAppIconUrl(paramInt));
      return;
    }
    // Unknown app: onDataStateChanged loads the icon once the registry has it.
    localAppMonitorRegistry.registerMonitor(this);
  }

  public void setImageDrawable(Drawable paramDrawable)
  {
    super.setImageDrawable(paramDrawable);
    // 8 is GONE, so a view without an image takes no space.
    setVisibility(null == paramDrawable ? 8 : 0);
  }
}
