package com.cydenia;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.cydenia.plugin.PluginBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        return page.call(service, action, args).getInt(1);
    }

    @Test
    public void serviceWithoutAPluginThatCanBeMade() throws Exception {
        assertEquals(PluginBase.CLASS_NOT_FOUND_EXCEPTION, status("com.cydenia.plugin.NoSuchPlugin", "getUUID", "[]"));
        assertEquals(PluginBase.CLASS_NOT_FOUND_EXCEPTION, status("java.lang.String", "length", "[]"));
        assertEquals(PluginBase.INSTANTIATION_EXCEPTION, status("com.cydenia.plugin.PluginBase", "getUUID", "[]"));
    }

    @Test
    public void unknownAction() throws Exception {
        assertEquals(PluginBase.INVALID_ACTION, status("com.cydenia.plugin.PreferencePlugin", "noSuchAction", "[]"));
    }

    @Test
    public void badJsonArguments() throws Exception {
        assertEquals(PluginBase.ERROR, status("com.cydenia.plugin.CryptoPlugin", "MD5Encrypt", "[\"abc\""));
    }
}
