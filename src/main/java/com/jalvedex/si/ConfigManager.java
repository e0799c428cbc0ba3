package com.jalvedex.si;

import android.app.Activity;

/**
 * The app's configuration of the SDK, as far as the social screens read it. Until the app gives
 * its PPYSocial.Config, there is no game activity.
 */
public class ConfigManager {
  private static final ConfigManager instance = new ConfigManager();
  private SocialConfig socialConfig = new SocialConfig() {
    public Class<? extends Activity> getGameActivity() {
      return null;
    }
  };

  public static ConfigManager getInstance() {
    return instance;
  }

  public SocialConfig getSocialConfig() {
    return socialConfig;
  }

  public void setSocialConfig(SocialConfig socialConfig) {
    this.socialConfig = socialConfig;
  }

  /** What the screens read of PPYSocial.Config, which implements it. */
  public interface SocialConfig {
    Class<? extends Activity> getGameActivity();
  }
}
