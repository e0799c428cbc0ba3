package com.jalvedex.social;

import android.app.Activity;
import android.content.Context;

import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.si.ActivityHelper;
import com.jalvedex.si.ConfigManager;
import com.jalvedex.si.FriendManager;
import com.jalvedex.si.Logger;
import com.jalvedex.si.SocialManager;

import java.util.Collections;
import java.util.List;

/**
 * The Papaya Social SDK entrance / configuration. Users always start from this
 * class to initialize / interact with the SDK.<br/>
 * <br/>
 * Call {@link #initWithConfig(Context, Config)} before anything else, then
 * optionally add a {@link Delegate} and invoke the other PPYSocial methods.
 *
 * @see PPYSocial.Config
 * @see PPYSocial.Delegate
 */
public class PPYSocial {

	/** The dashboard mode. */
	public static final int UI_DASHBORAD = 14;
	
	/** The mode to show apps. */
	public static final int UI_APPS = 12;
	/** The mode to show home. */
	public static final int UI_HOME = 0;
	/** The mode to show friend list. */
	public static final int UI_FRIENDS = 1;
	/** The mode to show photos. */
	public static final int UI_PHOTO = 2;
	/** The mode to show message list. */
	public static final int UI_PMAIL = 3;
	/** The mode to show avatar. */
	public static final int UI_AVATAR = 4;
	/** The mode to show online leaderboard. */
	public static final int UI_LEADERBOARD = 5;
	/** The mode to show offline leaderboard. */
	public static final int UI_OFFLINE_LEADERBOARD = 6;
	/** The mode to show inviting friends. */
	public static final int UI_INVITE = 7;
	/** The mode to show achievements. */
	public static final int UI_ACHIEVEMENT = 8;
	/** The mode to show circles. */
	public static final int UI_CIRCLE = 9;
	/** The mode to show location. */
	public static final int UI_LOCATION = 10;
	/** The mode to show challenges. */
	public static final int UI_CHALLENGE = 11;
	/** The mode to show getting papayas. */
	public static final int UI_GETPAPAYAS = 15;
	/** The mode to show registration. */
	public static final int UI_REGISTER = 13;
	/** The mode to show finding friends. */
	public static final int UI_FINDFRIENDS = 16;
	/** The mode to show friend requests. */
	public static final int UI_FRIENDS_REQUEST = 17;

	/** Auto detect user's current language. */
	public static final String LANG_AUTO = "auto";
	/** Load English GUIs. */
	public static final String LANG_EN = "en";
	/** Load German GUIs. */
	public static final String LANG_DE = "de";
	/** Load Russian GUIs. */
	public static final String LANG_RU = "ru";
	/** Load Simple Chinese GUIs. */
	public static final String LANG_ZH_CN = "zh_CN";

  /**
   * Config your parameters to use Papaya Social Network Layer.
   *
   */
	public static abstract class Config implements ConfigManager.SocialConfig {

		/** Returns your API key. */
		public abstract String getApiKey();
		
		/** Returns your China API key. */
		public abstract String getChinaApiKey();
		
		/**
		 * The Java class whose R class holds your UI resources.
		 *
		 * @return the R class, or null by default.
		 */
		public Class getRClass() {
			return null;
		}

		/**
		 * Defines the preferred language. By default, it's LANG_AUTO.
		 * <p>
		 * The possible values are: LANG_* constants defined in this class.
		 */
		public String getPreferredLanguage() {
			return LANG_AUTO;
		}

		/**
		 * Returns the Android Maps API key, or null by default.
		 */
		public String getAndroidMapsAPIKey() {
			return null;
		}

		/**
		 * Returns the class of your game activity.
		 * 
		 * @return a Class instance specifiying your game activity, or null by default.
		 */
		public Class<? extends Activity> getGameActivity() {
			return null;
		}

		/**
		 * Returns the service region.
		 */
		public abstract PPYSNSRegion getSNSRegion();

		/**
		 * Returns a bitmask indicating the enabled billing channels.
		 */
		public int getBillingChannels() {
			// All channels are enabled by default.
			return Integer.MAX_VALUE;
		}

		/**
		 * Returns whether skipping is enabled in registration.
		 * The default value is true.
		 *
		 * @return true if skipping registration is enabled.
		 */
		public boolean isSkipEnabledInRegistration() {
			return true;
		}
		
    /**
     * The time to show registration page, in seconds.
     * The default time is 0 seconds.
     * 
     * @return the seconds as time to show registration page.
     */
    public int timeToShowRegistration() {
      return 0;
    }

		/**
		 * Returns whether the Leaderboard and Offline Leaderboard will be
		 * shown or not. <br/>
		 * The default value is true.
		 * 
		 * @return true if Leaderboard should be visible.
		 */
		public boolean isLeaderboardVisible() {
			return true;
		}

	}

	/**
	 * Returns the avatar url string for given user.
	 * 
	 * @param userID the user id.
	 * @return the avatar url string.
	 */
  public static String getAvatarUrlString(int userID) {
    // This method has no initialization gate and no catch, unlike showSocial; it goes straight to
    // the SocialManager singleton.
    return SocialManager.getInstance().getAvatarUrlString(userID);
  }

  /**
   * Returns the avatar body url string for given user.
   * 
   * @param userID the user id.
   * @return the avatar body url string.
   */
  public static String getAvatarbodyUrlString(int userID) {
    // Same as getAvatarUrlString: no initialization gate and no catch.
    return SocialManager.getInstance().getAvatarbodyUrlString(userID);
  }
  
  /**
   * Initialize with Config class.
   *
   * @param context your activity instance or application context.
   * @param config the config params
   */
  public static void initWithConfig(Context context, Config config) {
    // Must run before any method that goes through checkInitialized; until then those methods only
    // log and return.
    SocialManager.getInstance().initialize(context, config);
  }

	public static void dispose() {
		SocialManager.getInstance().dispose();
	}

	/**
	 * Gate used by most public entry points. When the SDK is not initialized it logs an error and
	 * returns false, so the caller silently does nothing instead of throwing.
	 */
	private static boolean checkInitialized() {
		final boolean initialized = SocialManager.getInstance().isInitialized();
		if (!initialized) {
			Logger.e("Social SDK is not initialized");
		}
		return initialized;
	}

	/**
	 * Returns if the current user is casual user. 
	 * 
	 * @return if current user is casual user.
	 */
  public static boolean isCasualUser() {
    // Reads FriendManager directly, without the initialization gate.
    return FriendManager.getInstance().isCasual();
  }

	/**
	 * Show casual user registration page. 
	 * If current user is casual user.
	 * 
	 * @param context your activity instance or application context.
	 */
	public static void showRegisterPage(Context context) {
		// Opens the page only for casual users; for any other user the call does nothing.
		if (isCasualUser()) {
			ActivityHelper.openPRIALink(context, "static_signup_complete");
		}
	}

	/**
	 * Show Papaya Social Network Layer UI.
	 *
	 * @param context your current <code>Activity</code> instance or a <code>ViewContext</code> instance.
	 * @param initialUI one of the UI_* constants.
	 */
	public static void showSocial(Context context, int initialUI) {
		// Any exception is caught and logged as a warning. The method always returns normally,
		// whether or not the UI opened.
		try {
			if (checkInitialized()) {
				SocialManager.getInstance().show(context, initialUI);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to showSocial");
		}
	}

	/**
	 * Open user's profile screen.
	 *
	 * @param context your current <code>Activity</code> instance or a <code>ViewContext</code> instance.
	 * @param userID the user id.
	 */
  public static void openProfile(Context context, int userID) {
    // The id is appended as a decimal query value. For example, 42 gives "static_userinfo?uid=42".
    // There is no initialization gate and no catch.
    ActivityHelper.openPRIALink(context, "static_userinfo?" + "uid=" + userID);
  }
  
  /**
   * Shows More Apps Dashboard.
   * 
   * @param context your current <code>Activity</code> instance or a <code>
   *                ViewContext</code> instance.
   */
  public static void showGameDashboard(Context context) {
    ActivityHelper.openPRIALinkFromGame(context, "static_moreapps", "game");
  }

	/**
	 * Open the given circle.
	 * 
	 * @param context your current <code>Activity</code> instance or a <code>
	 *                ViewContext</code> instance.
	 * @param circleID circle id.
	 */
	public static void openCircle(Context context, String circleID) {
    // circleID is concatenated as given, without encoding. For example, "abc" gives
    // "static_mycircles_circle?cid=abc".
    ActivityHelper.openPRIALinkFromGame(context, "static_mycircles_circle?cid=" + circleID, "circle");
	}

	/**
	 * Updates user's score for game leaderboard.
	 *
	 * @param context
	 *            your activity instance or application context.
	 * @param score
	 *            your game score.
	 */
	public static void updateScore(Context context, int score) {
		try {
			if (checkInitialized()) {
				// Forwards a null boardID to the three-argument overload, which runs the
				// initialization check again and passes null to SocialManager unchanged.
				updateScore(context, score, null);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to updateScore(%d)", score);
		}
	}

	/**
	 * Updates user's score for game leaderboard with boardID.
	 * 
	 * @param context
	 *            your activity instance or application context.
	 * @param score
	 *            your game score.
	 * @param boardID
	 *            the specified boardID.
	 */
	public static void updateScore(Context context, int score, String boardID) {
		try {
			if (checkInitialized()) {
				SocialManager.getInstance().updateScore(context, score, boardID);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to updateScore(%d, %s)", score, boardID);
		}
	}

	/**
	 * Set score for the game leaderboard for the current user.
	 *
	 * @param context your activity instance or application context.
	 * @param score your game score.
	 */
	public static void setScore(Context context, int score) {
		try {
			if (checkInitialized()) {
				// Forwards a null leaderboardID to the three-argument overload, which runs the
				// initialization check again.
				setScore(context, score, null);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to setScore(%d)", score);
		}
	}

	/**
	 * Set score for the game leaderboard with the specified board ID.
	 *
	 * @param context your activity instance or application context.
	 * @param score your game score.
	 * @param leaderboardID designates the leaderboardID of score you want to set.
	 */
	public static void setScore(Context context, int score, String leaderboardID) {
		try {
			if (checkInitialized()) {
				SocialManager.getInstance().setScore(context, score, leaderboardID);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to setScore(%d, %s)", score, leaderboardID);
		}
	}

	/**
	 * List some scores inside your local score database.
	 *
	 * @param limit
	 *            the maximum number of scores to list.
	 * @param leaderboardID
	 *            the leaderboard to list scores from.
	 * @return the scores list, empty on failure.
	 */
	public static List<PPYLocalScore> listLocalScores(int limit, String leaderboardID) {
		try {
			if (checkInitialized()) {
				// When not initialized, or on any exception, control falls through to the empty
				// list below.
				return SocialManager.getInstance().getScoreDatabase(leaderboardID).listScores(limit);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to listLocalScores(%d, %s)", limit, leaderboardID);
		}
		// Collections.emptyList() is immutable, so callers must not add to the list returned on
		// failure.
		return Collections.emptyList();
	}

	/**
	 * Shows leaderboard for Papaya users.
	 * 
	 * @param context your activity instance or application context.
	 */
	public static void showLeaderboard(Context context, String leaderboardID, boolean offline) {
		try {
			if (checkInitialized()) {
				SocialManager.getInstance().showLeaderboard(context, leaderboardID, offline);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to showLeaderboard");
		}
	}

	/**
	 * Get achievement definition for Papaya users.The callback is done via
	 * delegate.
	 *
	 * @param achievementID
	 *            the achievement's ID.
	 * @param achievementDelegate
	 *            this delegate will be notified of the result.
	 */
	public static void loadAchievement(Context context, int achievementID, PPYAchievementDelegate achievementDelegate) {
		try {
			if (checkInitialized()) {
				// The context parameter is not forwarded. The result arrives only through
				// achievementDelegate, never through a return value.
				SocialManager.getInstance().loadAchievement(achievementID, achievementDelegate);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to loadAchievement(%s,%s)", achievementID, achievementDelegate.toString());
		}
	}

	/**
	 * Get achievement list for Papaya users.The callback is done via delegate.
	 *
	 * @param achievementDelegate this delegate will be notified of the result.
	 */
	public static void listAchievements(PPYAchievementDelegate achievementDelegate) {
		try {
			if (checkInitialized()) {
				// If the SDK is not initialized, achievementDelegate is never notified.
				SocialManager.getInstance().getAchievementList(achievementDelegate);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to getAchievementList( %s)", achievementDelegate.toString());
		}
	}

	/**
	 * Show the LBS screen.
	 *
	 * @param context your activity instance or application context.
	 */
	public static void showLBS(Context context) {
		try {
			if (checkInitialized()) {
				SocialManager.getInstance().showLBS(context);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to showLBS");
		}
	}

	/**
	 * Send query to server.
	 *
	 * @param query
	 *            that would post to server.
	 */
	public static void query(PPYSocialQuery query) {
		try {
			if (checkInitialized()) {
				// When not initialized, the query is dropped and its QueryDelegate is never
				// called.
				SocialManager.getInstance().submitQuery(query);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to query(%s)", query);
		}
	}

	/**
	 * Update user's new nickname.
	 * 
	 * @param nickname the new nickname.
	 * @param queryDelegate the query delegate for returned query object.
	 * @return the query, or null on failure.
	 */
	public static PPYSocialQuery updateNickname(String nickname, PPYSocialQuery.QueryDelegate queryDelegate) {
		try {
			if (checkInitialized()) {
				// Callers must null-check the result: null comes back when not initialized or when
				// an exception was caught.
				return FriendManager.getInstance().updateNickname(nickname, queryDelegate);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to updateNickname(%s, %s)", nickname, queryDelegate);
		}
		return null;
	}

	/**
	 * Send an award request to papaya server.
	 * 
	 * @param award the award object to send.
	 */
	public static void award(PPYSocialAward award) {
		try {
			if (checkInitialized()) {
				// When not initialized, the award is dropped and its AwardDelegate is never
				// called.
				SocialManager.getInstance().sendAward(award);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to award papayas");
		}
	}

	/**
	 * Send a friend request to the given user.
	 * 
	 * @param context the given context.
	 * @param userID the user id of the given user.
	 */
  public static int sendFriendRequest(Context context, int userID) {
    // No initialization gate and no catch here. Exceptions reach the caller, and the int result is
    // passed through unchanged.
    return SocialManager.sendFriendRequest(context, userID);
  }

  //
	// Billing interface
	//

	/**
	 * Add one payment, viewable by billing channel.
	 * 
	 * @param context your activity instance or application context.
	 * @param payment submitted.
	 */
	public static void addPayment(Context context, PPYPayment payment) {
		// Defaults viewableByBillingChannel to true.
		addPayment(context, payment, true);
	}

	/**
	 * Add one payment.
	 * 
	 * @param context your activity instance or application context.
	 * @param payment submitted.
	 * @param viewableByBillingChannel whether items should be viewable by
	 *          billing channel.
	 */
	public static void addPayment(Context context, PPYPayment payment, boolean viewableByBillingChannel) {
		try {
			if (checkInitialized()) {
				SocialManager.getInstance().addPayment(context, payment, viewableByBillingChannel);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to addPayment");
		}
	}

	/**
	 * Show billing channels.
	 * 
	 * @param context your activity instance or application context.
	 * @param channels submitted.
	 * @param shouldShowDisclaimer whether to show the disclaimer.
	 */
	public static void showBillingChannel(Context context, int channels, boolean shouldShowDisclaimer) {
		try {
			if (checkInitialized()) {
				// channels is passed to SocialManager unchanged, without checking it against
				// Config.getBillingChannels.
				SocialManager.getInstance().showBillingChannel(context, channels, shouldShowDisclaimer);
			}
		} catch (Exception e) {
			Logger.w(e, "Failed to addPayment");
		}
	}

	public static void recommendMyApp(Context context, String packageName) {
		// Not gated by checkInitialized and not wrapped in a catch.
		SocialManager.getInstance().recommendMyApp(context, packageName);
	}

	//
	// Listeners
	//

	/**
	 * @see #addDelegate(Delegate)
	 */
	public static interface Delegate {

		/**
		 * This method is called when user's score has been updated.
		 */
		public void onScoreUpdated();

		/**
		 * This method is called when user's session is updated.
		 */
		public void onSessionUpdated();

		/**
		 * This method is called when user's account is changed.
		 */
		public void onAccountChanged(int oldUserID, int newUserID);

	}

	/**
	 * Add a delegate to be notified of social events.
	 */
	public static void addDelegate(Delegate delegate) {
		// Not gated by checkInitialized, so a delegate can be added before initWithConfig.
		SocialManager.getInstance().addDelegate(delegate, true);
	}

	/**
	 * Remove a previously added delegate.
	 */
	public static void removeDelegate(Delegate delegate) {
		// Pass the same instance that was given to addDelegate.
		SocialManager.getInstance().removeDelegate(delegate);
	}
}
