/*
 * Drives JallaTixActivity through Robolectric in each launch mode it handles: photo capture and
 * gallery pick, landing page, video ad, search results and an unknown type. Each test builds the
 * launch intent the way its caller would, starts the activity with start(), and checks what the
 * activity loads, starts, shows or finishes. Every controller start() creates goes into one list,
 * and tearDown runs the rest of the lifecycle on each of them. Work the activity posts only runs
 * when the main looper is idled, so the tests idle it after every step whose effect they assert.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydenia.WebPluginManager;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import standin.cydenia.MediaStoreProvider;

/**
 * JallaTixActivity's screens, each started as the platform starts it, with the intent its caller builds (the web
 * views of modes 1 and 3 are JallaTixAdsTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class JallaTixActivityTest {

    /**
     * Holds every controller start() created, in creation order; the last entry is the one start()
     * has just returned.
     */
    private final List<ActivityController<JallaTixActivity>> started = new ArrayList<ActivityController<JallaTixActivity>>();

    /**
     * Builds the activity with the given intent and takes it through setup, then idles the main
     * looper so that work posted during creation has run before the test inspects the activity.
     */
    private JallaTixActivity start(Intent intent) {
        started.add(Robolectric.buildActivity(JallaTixActivity.class, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
        return started.get(started.size() - 1).get();
    }

    /** The platform destroys the activities once the test is done with them. */
    @After
    public void tearDown() {
        // Each controller is paused, stopped and destroyed in the platform's order, including
        // activities that already called finish during the test.
        for (ActivityController<JallaTixActivity> activity : started) {
            activity.pause().stop().destroy();
        }
    }

    /**
     * Builds one of two intent shapes. A null type gives the photo form, so intent(null,
     * "capture_picture", p) yields operation_type=capture_picture and photo_path=p. Any other type
     * gives type plus one named extra, so intent("vad", "lpg", url) yields type=vad and lpg=url.
     */
    private Intent intent(String type, String name, String value) {
        return new Intent().putExtra(type == null ? "operation_type" : "type", type == null ? name : type)
                .putExtra(type == null ? "photo_path" : name, value);
    }

    /**
     * Idles the looper after the click so that whatever the button's handler posts has run before
     * the caller asserts.
     */
    private void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view the activity passed to setContentView, which is the only child of the
     * content frame.
     */
    private View screen(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void photoPathsAreAnsweredThroughTheCallback() throws Exception {
        // The plain activity and its WebView give WebPluginManager a page to run callbacks in; the
        // test reads each answer back as that WebView's last loaded URL.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        WebView core = new WebView(app);
        WebPluginManager.getInstance().init(app, core);
        // Registers a provider under the media store's authority so that media URIs resolve inside
        // the test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String photo = new File(app.getFilesDir(), "photo.jpg").getPath();

        // the camera saves its photo where the platform's media store says
        JallaTixActivity camera = start(intent(null, "capture_picture", photo).putExtra("callback", new CydeNiaCallbackContext("cb1")));
        // The camera mode must have asked for an image-capture activity for result, with an output
        // location; receiveResult then delivers RESULT_OK back as the camera app would.
        ShadowActivity.IntentForResult asked = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        assertTrue(asked.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is the callback id, status 1, the photo path quoted as a JSON string, and
        // false.
        assertEquals("javascript:CydeNia.callback([\"cb1\",1," + JSONObject.quote(photo) + ",false])",
                shadowOf(core).getLastLoadedUrl());
        assertTrue(camera.isFinishing());

        // the gallery's picture is copied to the photo path; a pick the user cancels fails
        File picked = new File(app.getFilesDir(), "picked.jpg");
        // Gives the picked file the content "jpeg"; finding that same text at the photo path
        // afterwards proves the activity copied the file.
        FileUtils.writeFile(picked, "jpeg", false);
        JallaTixActivity gallery = start(intent(null, "picker_picture", photo).putExtra("callback", new CydeNiaCallbackContext("cb2")));
        asked = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(gallery).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(MediaStore.scanFile(app.getContentResolver(), picked)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jpeg", FileUtils.readFile(new File(photo)));
        assertTrue(shadowOf(core).getLastLoadedUrl().startsWith("javascript:CydeNia.callback([\"cb2\",1,"));
        assertTrue(gallery.isFinishing());
        // A third start with the same path, answered with RESULT_CANCELED, must report status 0 to
        // its own callback id.
        gallery = start(intent(null, "picker_picture", photo).putExtra("callback", new CydeNiaCallbackContext("cb3")));
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(core).getLastLoadedUrl().startsWith("javascript:CydeNia.callback([\"cb3\",0,"));
    }

    @Test
    public void landingPageDownloadsItsAppFromTheMenu() {
        // Only the URL handed to the WebView is checked, not anything fetched from it.
        String page = "http://127.0.0.1:1/landing";
        JallaTixActivity activity = start(intent("ad", "lpg", page));
        assertEquals(page, shadowOf((WebView) screen(activity)).getLastLoadedUrl());

        // RoboMenu lets the test call onCreateOptionsMenu directly and click the first item
        // without an action bar.
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("下载", menu.getItem(0).getTitle());
        ((RoboMenuItem) menu.getItem(0)).click();
        // The menu click starts the APK service with an "ExtraData" bundle that holds action 5 and
        // the page under "lpg".
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(JallaTixApkService.class.getName(), service.getComponent().getClassName());
        assertEquals(5, service.getBundleExtra("ExtraData").getInt("action"));
        assertEquals(page, service.getBundleExtra("ExtraData").getString("lpg"));

        // a screen no app has: the caller hears so, as from any activity
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            activity.startActivity(new Intent("com.example.NOWHERE"));
            fail();
        } catch (ActivityNotFoundException expected) {
        }
    }

    @Test
    public void videoAdCountsDownRetriesAfterAnErrorAndAsksBeforeLeaving() throws Exception {
        String video = "http://127.0.0.1:1/ad.mp4";
        JallaTixActivity activity = start(intent("vad", "lpg", video));
        FrameLayout layout = (FrameLayout) screen(activity);
        // The video frame holds the VideoView at index 0 and the countdown text at index 1.
        VideoView view = (VideoView) layout.getChildAt(0);
        ShadowVideoView player = shadowOf(view);
        assertEquals(video, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // A 30000 ms duration with the position at 10000 ms leaves 20000 ms, so the countdown
        // should come to show 20 followed by its unit.
        player.setDuration(30000);
        view.seekTo(10000);
        TextView count = (TextView) layout.getChildAt(1);
        // The countdown is driven by the activity's java.util.Timer, which runs on its own thread.
        // The loop therefore polls in real time, idling the looper every 10 ms, and fails if the
        // text has not arrived within 5 s.
        for (long end = System.currentTimeMillis() + 5000; !"20 秒".contentEquals(count.getText()); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the player fails; once its error is confirmed, the retry dialog plays the video again
        Timer timer = JallaTixActivity.getTimer(activity);
        // Returning false from onError leaves the error unhandled, and MediaPlayer then calls
        // onCompletion; the test makes that call by hand.
        assertFalse(player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        player.getOnCompletionListener().onCompletion(null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("视频播放失败", shadowOf(retry).getMessage());
        click(retry);
        assertFalse(retry.isShowing());
        // Playing again after the retry uses a new Timer object rather than the captured one.
        assertNotSame(timer, JallaTixActivity.getTimer(activity));

        // while it plays, back asks first; leaving stops the video
        activity.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(retry, leave);
        click(leave);
        // Confirming that dialog stops the player before the activity finishes.
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertTrue(activity.isFinishing());

        // once it has played, back leaves at once
        activity = start(intent("vad", "lpg", video));
        // Completion on the fresh activity marks the video as played; the test notes the latest
        // dialog so it can show that back adds none.
        shadowOf((VideoView) ((FrameLayout) screen(activity)).getChildAt(0)).getOnCompletionListener().onCompletion(null);
        leave = ShadowAlertDialog.getLatestAlertDialog();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The latest dialog is unchanged, so back finished the activity without asking.
        assertEquals(leave, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void searchBarShowsTheSearchForItsKeyword() {
        // The search URL is a prefix to which the encoded keyword is appended.
        JallaTixActivity.setSearchUrl("http://127.0.0.1:1/s?wd=");
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        JallaTixBaiduBar bar = new JallaTixBaiduBar(app);
        app.setContentView(bar);
        // In the bar, child 1 is the input and child 2 is the clear control, which becomes visible
        // once there is text.
        EditText input = (EditText) bar.getChildAt(1);
        input.setText("jalla tix");
        assertEquals(View.VISIBLE, bar.getChildAt(2).getVisibility());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Enter makes the bar start an activity; the test starts JallaTixActivity with exactly
        // that recorded intent.
        JallaTixActivity results = start(shadowOf(app).getNextStartedActivity());
        // The keyword is form-encoded, so "jalla tix" becomes "jalla+tix" after the prefix.
        assertEquals("http://127.0.0.1:1/s?wd=jalla+tix", shadowOf((WebView) screen(results)).getLastLoadedUrl());

        // Clearing empties the input and hides the clear control again.
        bar.getChildAt(2).performClick();
        assertEquals(0, input.length());
        assertEquals(View.GONE, bar.getChildAt(2).getVisibility());
    }

    @Test
    public void unknownTypeWithNoWebViewCloses() {
        // A type the activity does not handle makes it finish during setup.
        assertTrue(start(intent("other", "lpg", "http://127.0.0.1:1/")).isFinishing());
    }
}
