package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.webkit.WebView;

import com.cydenia.WebPluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.cydenia.CorePage;

/** Each plugin called by the page through the bridge (WebChromeHandler.onJsPrompt). */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    private Context context;
    private WebView core;
    private CorePage page;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        core = new WebView(context);
        WebPluginManager.getInstance().init(context, core);
        page = new CorePage(core);
    }

    private JSONArray call(String plugin, String action, Object... args) throws Exception {
        return page.call("com.cydenia.plugin." + plugin, action, new JSONArray(args).toString());
    }

    /** The value the page gets, checking that the call succeeded. */
    private Object value(String plugin, String action, Object... args) throws Exception {
        JSONArray answer = call(plugin, action, args);
        assertEquals(answer.toString(), PluginBase.OK, answer.getInt(1));
        return answer.get(2);
    }

    @Test
    public void cryptoPlugin() throws Exception {
        assertEquals(96354, value("CryptoPlugin", "getHashCode", "abc"));
        assertEquals("00000000-0000-0001-0000-000000000002", value("CryptoPlugin", "getUUID", 1, 2));
        File file = new File(context.getFilesDir(), "abc.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes());
        out.close();
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals("[\"" + md5 + "\"]", value("CryptoPlugin", "MD5EncryptFile", file.getPath()).toString());
        assertEquals("[\"" + md5 + "\"]", value("CryptoPlugin", "MD5Encrypt", "abc").toString());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", value("CryptoPlugin", "SHA1Encrypt", "abc"));
        String text = "a text long enough that its Base64 runs past one line of 76 characters, 漢字 too";
        String key = "0123456789abcdef";
        for (String cipher : new String[] {"XOR", "AES", "DES", "RC4"}) {
            String encrypted = (String) value("CryptoPlugin", cipher + "Encrypt", text, key);
            assertFalse(cipher, encrypted.contains("\n") || encrypted.equals(text));
            assertEquals(cipher, text, value("CryptoPlugin", cipher + "Decrypt", encrypted, key));
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void displayPlugin() throws Exception {
        assertEquals("800,480", value("DisplayPlugin", "GetResolution"));
        assertEquals("landscape", value("DisplayPlugin", "GetOrientation"));
    }

    @Test
    public void filePlugin() throws Exception {
        String dir = (String) value("FilePlugin", "getAppDir", 0);
        assertEquals(context.getFilesDir().getAbsolutePath(), dir);
        String file = dir + "/a/b.txt";
        value("FilePlugin", "createDir", dir + "/a");
        value("FilePlugin", "saveFile", file, "hello", false);
        value("FilePlugin", "saveFile", file, " world", true, 1);
        assertEquals(PluginBase.FAIL, call("FilePlugin", "saveFile", file, new String(new char[1025]), false, 1).getInt(1));
        assertEquals("hello world", value("FilePlugin", "getFileContent", file));
        assertEquals(PluginBase.FAIL, call("FilePlugin", "copyDir", dir + "/a", dir + "/a/c").getInt(1));
        value("FilePlugin", "copyDir", dir + "/a", dir + "/d");
        assertEquals("hello world", value("FilePlugin", "getFileContent", dir + "/d/b.txt"));
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir + "/z.zip"));
        zip.putNextEntry(new ZipEntry("e/f.txt"));
        zip.write("zipped".getBytes());
        zip.close();
        value("FilePlugin", "unZip", dir + "/z.zip", dir + "/u");
        assertEquals("zipped", value("FilePlugin", "getFileContent", dir + "/u/e/f.txt"));
        value("FilePlugin", "deleteDir", dir + "/u");
        assertEquals(false, value("FilePlugin", "isDirExist", dir + "/u"));
    }

    @Test
    public void settingsPlugin() throws Exception {
        assertEquals("{}", value("SettingsPlugin", "getValueWithKey", "a").toString());
        assertEquals(PluginBase.OK, page.call("com.cydenia.plugin.SettingsPlugin", "setValueWithKey",
                "{\"a\":\"1\",\"b\":\"2\"}").getInt(1));
        assertEquals("{\"a\":\"1\"}", value("SettingsPlugin", "getValueWithKey", "a").toString());
    }

    @Test
    public void preferencePlugin() throws Exception {
        value("PreferencePlugin", "writeKeyValue", "k", "v");
        assertEquals("v", value("PreferencePlugin", "readValueByKey", "k"));
    }

    @Test
    public void systemSettingsPlugin() throws Exception {
        value("SystemSettingsPlugin", "writeKeyValue", "cydenia_key", "v");
        assertEquals("v", value("SystemSettingsPlugin", "readValueByKey", "cydenia_key"));
    }
}
