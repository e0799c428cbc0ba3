/*
 * Robolectric tests, run with native graphics, of the views that load images or item lists over
 * HTTP from a SocialServer, and of the WebCache that stores fetched files and serves them as
 * content URLs. The static helpers await, colorShown and awaitColor are shared with other test
 * classes. await polls a Condition while idling the main looper. colorShown reads a pixel from a
 * BitmapDrawable, and awaitColor compares it with SocialServer.colorOf for an id. Tests then check
 * which requests reach the server, and that cache hits make none.
 */
package com.jalvedex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.si.AppContext;
import com.jalvedex.si.AppServices;
import com.jalvedex.si.ChatGroupCard;
import com.jalvedex.si.HttpRequest;
import com.jalvedex.si.JsWebView;
import com.jalvedex.si.JsonUtils;
import com.jalvedex.si.ResourceIds;
import com.jalvedex.si.UserCard;
import com.jalvedex.si.WebCache;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.jalvedex.SocialServer;

/** The widgets that load images and items from the social server, and the web cache behind them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerImagesTest {
  private Activity activity;
  private SocialServer server;

  /**
   * A check that is polled; implementations run on the test thread between looper idles.
   */
  public interface Condition {
    boolean holds();
  }

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    AppContext.setApplicationContext(activity);
    server = new SocialServer();
    JsonUtils.setBaseURL(server.baseUrl());
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Runs the main looper until the condition holds, as the UI thread would while requests finish. */
  public static void await(Condition condition) throws InterruptedException {
    // At most 250 rounds of a 20 ms sleep and a main-looper idle, about 5 seconds, so results that
    // request threads post to the main looper get delivered; a final check then fails with "timed
    // out".
    for (int i = 0; i < 250 && !condition.holds(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertTrue("timed out", condition.holds());
  }

  /** The colour in the middle of the shown image, 0 when none is loaded. */
  static int colorShown(Drawable drawable) {
    // Returns 0 for null or for any drawable that is not a BitmapDrawable, so a colour of 0 cannot
    // be told apart from no image.
    return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(4, 4) : 0;
  }

  static void awaitColor(final ImageView view, final int color) throws InterruptedException {
    await(new Condition() {
      public boolean holds() {
        return colorShown(view.getDrawable()) == color;
      }
    });
  }

  @Test
  public void lazyImageViewLoadsFromTheServerTheMemoryCacheAndTheWebCache() throws Exception {
    LazyImageView first = new LazyImageView(activity);
    // Relative URLs are resolved against the base URL, which puts them under /social/, as the
    // recorded request path shows.
    first.setImageUrl("getavatarhead?uid=11&v=1");
    awaitColor(first, SocialServer.colorOf(11));
    assertEquals("/social/getavatarhead?uid=11&v=1", server.requests.get(0));

    LazyImageView second = new LazyImageView(activity);
    // A second view with the same URL shows the image straight away from the memory cache, with no
    // wait and still only one request.
    second.setImageUrl("getavatarhead?uid=11&v=1");
    assertEquals(SocialServer.colorOf(11), colorShown(second.getDrawable()));
    assertEquals(1, server.requests.size());

    // A file fetched into the web cache shows from its content URL, read on the spot.
    WebCache cache = AppServices.getWebCache();
    HttpRequest fetch = new HttpRequest();
    // With no cached file the call returns null; fetch.start(true) then runs, and the second call
    // returns a content URL that shows colour 12 at once.
    assertNull(cache.contentUriFromPapayaUri("getgroupicon?cid=12&v=1", server.baseUrl(), fetch));
    fetch.start(true);
    LazyImageView third = new LazyImageView(activity);
    third.setImageUrl(cache.contentUriFromPapayaUri("getgroupicon?cid=12&v=1", server.baseUrl(), null));
    assertEquals(SocialServer.colorOf(12), colorShown(third.getDrawable()));
  }

  @Test
  public void appIconViewWaitsForTheAppToBeKnownThenLoadsItsIcon() throws Exception {
    AppIconView icon = new AppIconView(activity);
    // App 501 is not yet in appMonitorRegistry, so no image is set; adding it starts the icon
    // load.
    icon.setApp(501);
    assertNull(icon.getDrawable());
    AppContext.appMonitorRegistry.add(501);
    awaitColor(icon, SocialServer.colorOf(501));
    assertEquals(View.VISIBLE, icon.getVisibility());
    assertEquals("/social/appicon?id=501", server.requests.get(0));
  }

  @Test
  public void cardImageViewShowsTheCardThenFollowsImageVersions() throws Exception {
    View row = activity.getLayoutInflater().inflate(ResourceIds.layoutID("list_item_4"), null);
    // The CardImageView comes from a list_item_4 row through its view holder, the way a list would
    // bind it.
    CardImageView view = new ListItem4ViewHolder(row).imageView;
    UserCard user = new UserCard(21);
    user.imageUrl = "getavatarhead?uid=21&v=0";
    user.state = 2;
    view.refreshWithCard(user);
    awaitColor(view, SocialServer.colorOf(21));
    assertNotNull(view.getDrawable());

    // The server tells a new avatar version: the versioned image is loaded.
    AppServices.getImageVersions().setVersion(2, 21, 3);
    await(new Condition() {
      public boolean holds() {
        return server.requests.contains("/social/getavatarhead?uid=21&v=3");
      }
    });

    // A group with a known icon version loads it at once; the user's updates no longer reach the view.
    AppServices.getImageVersions().setVersion(4, 31, 2);
    ChatGroupCard group = new ChatGroupCard();
    group.groupId = 31;
    view.refreshWithCard(group);
    awaitColor(view, SocialServer.colorOf(31));
    assertTrue(server.requests.contains("/social/getgroupicon?cid=31&v=2"));
    // After the view is rebound to the group, a new version for user 21 must cause no request; the
    // sleep and idle give such a request time to appear.
    AppServices.getImageVersions().setVersion(2, 21, 4);
    Thread.sleep(200);
    ShadowLooper.idleMainLooper();
    assertFalse(server.requests.contains("/social/getavatarhead?uid=21&v=4"));

    // Cleared, then bound to a card with the same image: the image shows again.
    view.refreshWithCard(null);
    assertNull(view.getDrawable());
    ChatGroupCard same = new ChatGroupCard();
    same.groupId = 31;
    same.imageUrl = "getgroupicon?cid=31&v=2";
    view.refreshWithCard(same);
    awaitColor(view, SocialServer.colorOf(31));
  }

  @Test
  public void avatarBarLoadsItsItemsAndReportsATapWithCachedContentUrls() throws Exception {
    AvatarBar bar = new AvatarBar(activity);
    final JsWebView page = new JsWebView(activity);
    bar.setWebView(page);
    // items?n=2 asks for two items; the row then holds three children, with the items at indices 1
    // and 2, both enabled once loaded.
    bar.refreshWithCtx(new JSONObject("{\"items_url\": \"items?n=2\"}"), server.baseUrl());
    final ViewGroup items = (ViewGroup) ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
    await(new Condition() {
      public boolean holds() {
        return items.getChildCount() == 3 && items.getChildAt(1).isEnabled() && items.getChildAt(2).isEnabled();
      }
    });
    assertEquals(SocialServer.colorOf(1), colorShown(((ImageView) items.getChildAt(1)).getDrawable()));
    assertEquals(SocialServer.colorOf(2), colorShown(((ImageView) items.getChildAt(2)).getDrawable()));

    // The tap reports at once without links, then with every link once they are in the web cache.
    items.getChildAt(1).performClick();
    assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:avatarbartapped(1, 7, 1, '', 'content://"));
    // Group 1 is the first of the links joined by ~, and group 2 is the next quoted content URL;
    // both must decode to item 1's colour.
    final Pattern report = Pattern.compile("avatarbartapped\\(1, 7, 1, '(content://[^~']+)~content://[^']+', "
        + "'(content://[^']+)', 1, 10, 20, 1\\)");
    await(new Condition() {
      public boolean holds() {
        return report.matcher(shadowOf(page).getLastLoadedUrl()).find();
      }
    });
    Matcher m = report.matcher(shadowOf(page).getLastLoadedUrl());
    m.find();
    // with the session id when an earlier test left a session
    assertTrue(server.requests.contains("/social/link?id=10")
        || server.requests.contains("/social/link?id=10&sid=" + AppContext.getSession().getSid()));
    // The page reads the cached files through the content provider.
    assertEquals(SocialServer.colorOf(1), colorOfContent(m.group(1)));
    assertEquals(SocialServer.colorOf(1), colorOfContent(m.group(2)));
  }

  private int colorOfContent(String url) throws Exception {
    InputStream in = activity.getContentResolver().openInputStream(Uri.parse(url));
    try {
      return BitmapFactory.decodeStream(in).getPixel(4, 4);
    } finally {
      in.close();
    }
  }

  @Test
  public void avatarBarShowsTheLoadFailureWhenTheServerIsDown() throws Exception {
    URL base = server.baseUrl();
    // The base URL is kept from before the stop, so the bar requests a server that no longer
    // answers.
    server.stop();
    AvatarBar bar = new AvatarBar(activity);
    bar.refreshWithCtx(new JSONObject("{\"items_url\": \"items?n=2\"}"), base);
    // Child 2 of the bar is the failure text, which becomes visible once the load fails.
    final TextView text = (TextView) bar.getChildAt(2);
    await(new Condition() {
      public boolean holds() {
        return text.getVisibility() == View.VISIBLE;
      }
    });
    assertEquals("Failed to load the items", text.getText().toString());
  }

  @Test
  public void anUnknownContentUrlIsNotServed() throws Exception {
    try {
      // An id the cache never issued must raise FileNotFoundException rather than return a stream.
      activity.getContentResolver().openInputStream(Uri.parse("content://com.cydenia.webcache/0123abcd"));
      fail();
    } catch (FileNotFoundException expected) {
    }
  }
}
