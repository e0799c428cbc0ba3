/*
 * Checks the status codes a page receives when a call names a class that cannot become a plugin,
 * an action the plugin lacks, or arguments that are not valid JSON, and checks how FloatingWebView
 * answers a page's geolocation prompt. Each test gets a fresh WebView registered with
 * WebPluginManager and wrapped in CorePage, whose call returns the page's answer as a JSON array.
 */
package com.cydenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cydenia.plugin.PluginBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.cydenia.CorePage;

/** The bridge's error paths, as the page sees them. */
@RunWith(RobolectricTestRunner.class)
public class WebChromeHandlerTest {

    private CorePage page;

    @Before
    public void setUp() {
        WebView core = new WebView(RuntimeEnvironment.getApplication());
        WebPluginManager.getInstance().init(RuntimeEnvironment.getApplication(), core);
        page = new CorePage(core);
    }

    private int status(String service, String action, String args) throws Exception {
        // Slot 1 of the answer array holds the status code; the other slots are not looked at
        // here.
        return page.call(service, action, args).getInt(1);
    }

    @Test
    public void serviceWithoutAPluginThatCanBeMade() throws Exception {
        assertEquals(PluginBase.CLASS_NOT_FOUND_EXCEPTION, status("com.cydenia.plugin.NoSuchPlugin", "getUUID", "[]"));
        // A class that exists but is not a plugin is answered the same way as one that does not
        // exist.
        assertEquals(PluginBase.CLASS_NOT_FOUND_EXCEPTION, status("java.lang.String", "length", "[]"));
        assertEquals(PluginBase.INSTANTIATION_EXCEPTION, status("com.cydenia.plugin.PluginBase", "getUUID", "[]"));
    }

    @Test
    public void unknownAction() throws Exception {
        assertEquals(PluginBase.INVALID_ACTION, status("com.cydenia.plugin.PreferencePlugin", "noSuchAction", "[]"));
    }

    @Test
    public void badJsonArguments() throws Exception {
        // The argument text lacks its closing bracket, so it cannot parse as a JSON array.
        assertEquals(PluginBase.ERROR, status("com.cydenia.plugin.CryptoPlugin", "MD5Encrypt", "[\"abc\""));
    }

    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        final List<Boolean> allowed = new ArrayList<Boolean>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {

            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed.add(allow);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebChromeClient client = shadowOf(new FloatingWebView(activity, "geo", 0)).getWebChromeClient();
        // The prompt is raised twice, denied first and then allowed. Before each click the
        // callback must not yet have run for that prompt, so the count is 0 on the first round and
        // 1 on the second.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            client.onGeolocationPermissionsShowPrompt("http://ads.example", callback);
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? 0 : 1, allowed.size());
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // Running the main looper's pending work lets the click's handler reach the callback
            // before the next round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // outside an activity there is no one to ask
        shadowOf(new FloatingWebView(RuntimeEnvironment.getApplication(), "geo", 0)).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("http://ads.example", callback);
        // Denied, then allowed, then the refusal from the prompt raised without an activity.
        assertEquals("[false, true, false]", allowed.toString());
    }
}
