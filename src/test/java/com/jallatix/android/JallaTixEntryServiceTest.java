package com.jallatix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.cydenia.VersionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.jallatix.EntryServer;

/**
 * The core update, from the SDK's start, against the stand-in entry server.
 */
@RunWith(RobolectricTestRunner.class)
public class JallaTixEntryServiceTest {

    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void coreUpdateKeepsANewerJarOnlyWithItsMd5() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EntryServer server = new EntryServer(JallaTixEnviroment.SDK_Version);
        try {
            ReflectionHelpers.setStaticField(JallaTixEntryService.class, "sInstance", null);
            ReflectionHelpers.setStaticField(AsauLoadConfiguer.class, "sInstance", null);
            ReflectionHelpers.setStaticField(JallaTixAppInfo.class, "isInited", false);
            JallaTixCoreManager.sInstance = null;
            // the id every device has
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2e8c1a9b3d4e70");
            VersionManager.clearInstance();
            JallaTixEntryService.setEntryUrl(server.url("/d/"));
            JallaTixEntryService entry = JallaTixEntryService.getInstace(app);
            entry.setOnResultListener(new JallaTixEntryService.OnResultListener() {
                public void onSuccess() { heard.add("success"); }
                public void onFail() { heard.add("fail"); }
                public void onNoChange() { heard.add("no change"); }
            });
            File jar = new File(entry.getJarPath());

            // the SDK starts and asks; the server's core is the one the SDK has
            JallaTixCoreManager.getInstance().initJallaTixManager(app);
            assertEquals("no change", await());
            JSONObject asked = server.received.get(0);
            assertEquals("0.0.0", asked.getString("v"));
            assertEquals("jallaTixSDK", asked.getString("pcn"));
            assertFalse(jar.exists());

            // a newer core whose jar does not have the MD5 offered is not kept
            server.version = "6.4.0";
            server.md5 = "00000000000000000000000000000000";
            entry.update();
            assertEquals("fail", await());
            assertFalse(jar.exists());
            assertFalse(AsauLoadConfiguer.getInstance(app).canLoad());

            // with its MD5 it is kept, and its classes may be loaded
            server.md5 = null;
            entry.update();
            assertEquals("success", await());
            assertArrayEquals(server.jar(), Files.readAllBytes(jar.toPath()));
            assertEquals("6.4.0", entry.getVersion());
            assertTrue(AsauLoadConfiguer.getInstance(app).canLoad());

            // asked again from that version, the server has nothing newer
            entry.update();
            assertEquals("no change", await());
            assertEquals("6.4.0", server.received.get(3).getString("v"));
        } finally {
            JallaTixEntryService.setEntryUrl(null);
            server.stop();
        }
    }

    /** The next result the listener heard, on the main looper. */
    private String await() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; heard.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return heard.remove(0);
    }
}
