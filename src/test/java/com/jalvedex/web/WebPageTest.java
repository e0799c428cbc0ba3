/*
 * Tests one WebActivity opened on static_home after login: Back through its history, its options
 * menu, and the results of activities it starts for a result. started() waits until the page has
 * queued a result intent. pick() builds on it, writing a square PNG to a temp file and returning
 * that file's uri as the gallery's answer. awaitShown checks the URL the top web view last loaded,
 * which is how calls from Java back into the page's script are observed. Native graphics mode
 * makes the bitmaps really encode and decode, so uploaded photos can be measured.
 */
package com.jalvedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ListView;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.si.AppContext;
import com.jalvedex.social.SocialRegistrationActivity;
import com.jalvedex.utils.CountryCodeActivity;
import com.jalvedex.view.ServerImagesTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.jalvedex.SocialServer;

/** One web page: Back, its menu and the results of the activities it starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {
  private SocialServer server;
  private WebActivity page;

  @Before
  public void setUp() throws Exception {
    server = Pages.start();
    Pages.login();
    page = Pages.page(WebActivity.class, "static_home");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Answers the activity the page starts for a result with a picture from the gallery. */
  private void pick(int width) throws Exception {
    // started() must run first, since it blocks until the page has issued its ACTION_PICK request.
    ShadowActivity.IntentForResult started = started();
    File file = File.createTempFile("photo", ".png");
    FileOutputStream out = new FileOutputStream(file);
    // The avatar test picks a 600-pixel square and expects the uploaded JPEG to be 128 pixels
    // wide.
    Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    assertEquals(Intent.ACTION_PICK, started.intent.getAction());
    shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
  }

  /** The activity the page starts for a result once the UI thread has run the page's command. */
  private ShadowActivity.IntentForResult started() throws Exception {
    // Bridge commands reach the activity through the UI thread, so the started intent appears only
    // later. Peeking leaves it queued for the get that follows.
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return shadowOf(page).peekNextStartedActivityForResult() != null;
      }
    });
    return shadowOf(page).getNextStartedActivityForResult();
  }

  private void awaitShown(final String url) throws Exception {
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return url.equals(Pages.shown(page));
      }
    });
  }

  @Test
  public void backGoesToThePageBeforeThenCloses() {
    page.openUrl("static_userinfo?uid=3");
    assertEquals(2, page.getWebViewController().getHistories().size());
    // Key code 4 is Android's KEYCODE_BACK. With two history entries, Back pops one and makes the
    // web view beneath visible again.
    page.onKeyDown(4, null);
    assertEquals(1, page.getWebViewController().getHistories().size());
    assertEquals(View.VISIBLE, page.getWebViewController().getHistories().getLast().getWebView().getVisibility());
    assertFalse(page.isFinishing());
    // With one entry left, Back finishes the activity instead.
    page.onKeyDown(4, null);
    assertTrue(page.isFinishing());

    WebActivity welcome = Pages.page(SocialRegistrationActivity.class, null);
    assertTrue(Pages.shown(welcome).endsWith("/social/static_welcome"));
    // The registration activity's welcome page stays open on Back rather than finishing.
    welcome.onKeyDown(4, null);
    assertFalse(welcome.isFinishing());
  }

  @Test
  public void menuItemsReloadOpenPagesAndCallTheDevHooks() throws Exception {
    RoboMenu menu = new RoboMenu();
    // Preparing the menu puts items 6 and 7 into group 1.
    page.onPrepareOptionsMenu(menu);
    assertEquals(1, menu.findItem(6).getGroupId());
    assertEquals(1, menu.findItem(7).getGroupId());

    View before = page.getWebViewController().getHistories().getLast().getWebView();
    // Item 0 reloads the page: a new web view replaces the top one, its cache mode is
    // LOAD_NO_CACHE, and its URL carries the sid.
    page.onMenuItemSelected(0, new RoboMenuItem(0));
    View reloaded = page.getWebViewController().getHistories().getLast().getWebView();
    assertTrue(reloaded != before);
    assertEquals(WebSettings.LOAD_NO_CACHE, ((android.webkit.WebView) reloaded).getSettings().getCacheMode());
    assertTrue(Pages.shown(page).contains("/social/static_home?sid="));

    for (int id : new int[] {3, 6}) {
      // In the default group, items 3 and 6 start a new page activity with their URL in init_url.
      page.onMenuItemSelected(0, new RoboMenuItem(id));
      assertEquals(id == 3 ? "static_getpapayas" : "static_feedback",
          shadowOf(page).getNextStartedActivity().getStringExtra("init_url"));
    }
    for (int id : new int[] {6, 7}) {
      RoboMenuItem item = new RoboMenuItem(id);
      item.setGroupId(1);
      // The same id 6 means something else in group 1: items in that group run dev hooks by
      // loading a javascript: URL into the page.
      page.onMenuItemSelected(0, item);
      assertEquals(id == 6 ? "javascript:__ppy_dev_reload()" : "javascript:__ppy_dev_debug()", Pages.shown(page));
    }
    // Item 2 finishes this page and starts EntryActivity with active_tab set to home.
    page.onMenuItemSelected(0, new RoboMenuItem(2));
    assertTrue(page.isFinishing());
    Intent home = shadowOf(page).getNextStartedActivity();
    assertEquals(EntryActivity.class.getName(), home.getComponent().getClassName());
    assertEquals("home", home.getStringExtra("active_tab"));
  }

  @Test
  public void avatarAndPhotoUploadsReachTheServerAndThePage() throws Exception {
    Pages.bridge(page).changeAvatar(false);
    pick(600);
    // The page is told through javascript:changehp() only after the upload has finished.
    awaitShown("javascript:changehp()");
    assertEquals("/social/json_changehp", server.field(0, "path"));
    // The id field joins the page's hashCode and a fixed number with a dash, and the photo field
    // holds a JPEG that is 128 pixels wide.
    assertEquals(page.hashCode() + "-74565", server.field(0, "id"));
    assertEquals("jpg", server.field(0, "type"));
    byte[] photo = server.posts.get(0).get("photo");
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(photo, 0, photo.length, options);
    assertEquals("image/jpeg", options.outMimeType);
    assertEquals(128, options.outWidth);
    assertTrue(server.requests.contains("/social/json_changehp?sid=" + AppContext.getSession().getSid()));

    Pages.bridge(page).uploadPhoto(false);
    pick(600);
    // The second upload is post 1, and its script call carries 2.
    awaitShown("javascript:photouploaded(2)");
    assertEquals(page.hashCode() + "-1193046", server.field(1, "id"));
  }

  @Test
  public void failedUploadShowsAToast() throws Exception {
    // Stopping the server first makes the upload fail, which the page reports with a toast.
    server.stop();
    Pages.bridge(page).changeAvatar(false);
    pick(60);
    ServerImagesTest.await(new ServerImagesTest.Condition() {
      public boolean holds() {
        return "Failed to upload the photo".equals(ShadowToast.getTextOfLatestToast());
      }
    });
  }

  @Test
  public void chosenCountryGoesToThePage() throws Exception {
    Pages.bridge(page).selectCountry("setcc");
    ShadowActivity.IntentForResult started = started();
    assertEquals(6, started.requestCode);
    // The test runs CountryCodeActivity itself from the intent the page started with request code
    // 6, then clicks China's row by its index in countryNames.
    CountryCodeActivity countries = Robolectric.buildActivity(CountryCodeActivity.class, started.intent).setup().get();
    int china = Arrays.asList(CountryCodeActivity.countryNames).indexOf("China");
    ListView list = countries.getListView();
    list.performItemClick(list, china, china);
    assertTrue(countries.isFinishing());
    // Passing the country activity's result back makes the page call the script named in
    // selectCountry with the country name and its dialling code.
    shadowOf(page).receiveResult(started.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
    assertEquals("javascript:setcc('China', '86')", Pages.shown(page));
  }

  @Test
  public void otherResultsOpenAPageRunAScriptOrGiveAPhoto() throws Exception {
    // Results with request code 10 carry either a url, which opens as a new history entry, or a
    // script, which runs as a javascript: URL.
    page.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("url", "static_friends"));
    assertEquals("static_friends", page.getWebViewController().getHistories().getLast().getURL());
    page.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("script", "refresh()"));
    assertEquals("javascript:refresh()", Pages.shown(page));

    Pages.bridge(page).takePhoto(false, "gotphoto");
    pick(60);
    // takePhoto's picked image comes back to the named script as a base64 JPEG data URI.
    assertTrue(Pages.shown(page).startsWith("javascript:gotphoto('data:image/jpeg;base64,/9j/"));
  }
}
