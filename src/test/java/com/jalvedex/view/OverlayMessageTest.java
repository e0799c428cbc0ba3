/*
 * Robolectric tests of the overlay message windows that OverlayMessage adds through the window
 * manager, run with native graphics so icon pixels can be read. setUp points AppContext at a fresh
 * activity and JsonUtils at a new SocialServer, which serves the icons. windows keeps only the
 * OverlayMessage views held by the shadow window manager. shownMessage asserts there is exactly
 * one and returns its first child, the message view; PPYSocialTest reuses it. The tests show a
 * message, run the main looper by elapsed time across its timeout, and check its text, icon
 * colour, layout params and removal.
 */
package com.jalvedex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.jalvedex.SocialServer;

/** The overlay messages an app shows from anywhere, with their icons from the social server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayMessageTest {
  private SocialServer server;

  @Before
  public void setUp() throws Exception {
    // The application context must be set before any message shows, since windows reads the window
    // manager from it.
    AppContext.setApplicationContext(Robolectric.buildActivity(Activity.class).setup().get());
    server = new SocialServer();
    JsonUtils.setBaseURL(server.baseUrl());
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** The overlay windows shown. */
  private static List<View> windows() {
    List<View> views = new ArrayList<View>();
    // Only OverlayMessage roots are kept, so other windows the activity added are not counted.
    for (View view : ((ShadowWindowManagerImpl) Shadow.extract(
        AppContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getViews())
      if (view instanceof OverlayMessage) views.add(view);
    return views;
  }

  public static OverlayMessageView<?> shownMessage() {
    assertEquals(1, windows().size());
    // Takes the overlay's first child to be the message view; the cast fails if another view comes
    // first.
    return (OverlayMessageView<?>) ((OverlayMessage) windows().get(0)).getChildAt(0);
  }

  @Test
  public void showMessageShowsItsTextAndIconThenHidesAfterItsTimeout() throws Exception {
    // A 3000 ms timeout at bottom gravity, with 90 appearing as alpha 0.9 in the window params.
    OverlayMessage.showMessage("appicon?id=41", "Score sent", null, 3000, Gravity.BOTTOM, 90);
    // Recorded right after the message shows, so the idle times below count from the show.
    long hideAt = SystemClock.uptimeMillis() + 3000;
    OverlayMessageView<?> view = shownMessage();
    assertEquals("Score sent", view.getTextView().getText().toString());
    // No link was given, so the accessory view is gone; the title message with a link shows it.
    assertEquals(View.GONE, view.getAccessoryView().getVisibility());
    ServerImagesTest.awaitColor(view.getImageView(), SocialServer.colorOf(41));
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
    assertEquals(Gravity.BOTTOM, params.gravity);
    assertEquals(0.9F, params.alpha, 0.001F);
    assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        params.flags & 40);

    // Animation frames run the clock on, so times are counted from the show, with a margin.
    ShadowLooper.idleMainLooper(hideAt - 200 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
    assertEquals(1, windows().size());
    ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    assertTrue(windows().isEmpty());
  }

  @Test
  public void secondTitleMessageSwapsToItsSecondTextAtTheTopThenHides() throws Exception {
    // A 1000 ms timeout with a second text: at the timeout the message does not hide but changes
    // to "Play again?" and moves to the top.
    OverlayMessage.showSecondTitleMessage("Challenge", "appicon?id=42", "Bob beat you", null, 1000, Gravity.BOTTOM,
        100, "Play again?");
    long swapAt = SystemClock.uptimeMillis() + 1000;
    OverlaySecondTitleMessageView view = (OverlaySecondTitleMessageView) shownMessage();
    assertEquals("Challenge", view.getTitleView().getText().toString());
    ServerImagesTest.awaitColor(view.getImageView(), SocialServer.colorOf(42));

    // 200 ms before the change the first text still shows; 400 ms later the same view holds the
    // second text at Gravity.TOP.
    ShadowLooper.idleMainLooper(swapAt - 200 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
    assertEquals("Bob beat you", view.getTextView().getText().toString());
    ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    assertSame(view, shownMessage());
    assertEquals("Play again?", view.getTextView().getText().toString());
    assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) windows().get(0).getLayoutParams()).gravity);
    // Runs to 800 ms after the change, where the message still shows, then 400 ms more, where it
    // is gone, so it hides between 800 and 1200 ms after the change.
    ShadowLooper.idleMainLooper(swapAt + 800 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
    assertEquals(1, windows().size());
    ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    assertTrue(windows().isEmpty());
  }

  @Test
  public void tappingATitleMessageHidesItAndOpensItsLinkOnTheHubTab() throws Exception {
    // The link is in tab|url form, and a tap splits it into the hub's active_tab and
    // active_tab_url extras.
    OverlayMessage.showTitleMessage("Friends", "appicon?id=43", "New friend", "friends|static_friends", 0,
        Gravity.TOP, 95, null);
    OverlayTitleMessageView view = (OverlayTitleMessageView) shownMessage();
    assertEquals("Friends", view.getTitleView().getText().toString());
    assertEquals(View.VISIBLE, view.getAccessoryView().getVisibility());

    // The click goes to the window root; it must remove the window and start the hub from the
    // application context, which is why FLAG_ACTIVITY_NEW_TASK is checked.
    windows().get(0).performClick();
    assertTrue(windows().isEmpty());
    Intent intent = shadowOf(AppContext.getApplicationContext()).getNextStartedActivity();
    assertEquals("com.jalvedex.base.EntryActivity", intent.getComponent().getClassName());
    assertEquals("friends", intent.getStringExtra("active_tab"));
    assertEquals("static_friends", intent.getStringExtra("active_tab_url"));
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }
}
