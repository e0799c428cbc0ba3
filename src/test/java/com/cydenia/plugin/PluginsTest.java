/*
 * Calls each plugin from a page through CorePage and checks what the page receives. The status is
 * in slot 1 and the result in slot 2, and later answers of long-running actions are matched by the
 * id that send returns. Robolectric shadows supply the location manager, sensors, microphone,
 * camera, connectivity, settings and package manager, so each test feeds input and checks the
 * plugin's reply. setUp gives each test a fresh WebView registered with WebPluginManager. The
 * sound test replaces it with one that records every loaded script.
 */
package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cydenia.CameraViewRegistry;
import com.cydenia.DeviceInfo;
import com.cydenia.WebPluginManager;
import com.cydenia.WebViewRegistry;
import com.cydenia.util.FileUtils;
import com.cydenia.util.Sha1Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import standin.cydenia.CorePage;
import standin.cydenia.PhotoCamera;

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

    @After
    public void tearDown() {
        // Removes the source set by microphone, so it does not carry into other tests.
        ShadowAudioRecord.clearSource();
    }

    private JSONArray call(String plugin, String action, Object... args) throws Exception {
        // The varargs become a JSON array, so each argument keeps its JSON type: number, boolean
        // or string.
        return page.call("com.cydenia.plugin." + plugin, action, new JSONArray(args).toString());
    }

    /** The value the page gets, checking that the call succeeded. */
    private Object value(String plugin, String action, Object... args) throws Exception {
        JSONArray answer = call(plugin, action, args);
        // A failed status puts the whole answer in the message.
        assertEquals(answer.toString(), PluginBase.OK, answer.getInt(1));
        return answer.get(2);
    }

    @Test
    public void cryptoPlugin() throws Exception {
        // This equals Java's String.hashCode of abc: 97·31² + 98·31 + 99 = 93217 + 3038 + 99 =
        // 96354.
        assertEquals(96354, value("CryptoPlugin", "getHashCode", "abc"));
        // The two numbers come back as the high and low halves of the UUID text.
        assertEquals("00000000-0000-0001-0000-000000000002", value("CryptoPlugin", "getUUID", 1, 2));
        File file = new File(context.getFilesDir(), "abc.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes());
        out.close();
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        // The file holding abc and the string abc give the same digest, each wrapped in a
        // one-element array.
        assertEquals("[\"" + md5 + "\"]", value("CryptoPlugin", "MD5EncryptFile", file.getPath()).toString());
        assertEquals("[\"" + md5 + "\"]", value("CryptoPlugin", "MD5Encrypt", "abc").toString());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", value("CryptoPlugin", "SHA1Encrypt", "abc"));
        // The text's Base64 would wrap at 76 characters, and the text holds multibyte characters.
        // The loop thus checks that no line break reaches the cipher text and that those
        // characters survive the round trip.
        String text = "a text long enough that its Base64 runs past one line of 76 characters, 漢字 too";
        String key = "0123456789abcdef";
        for (String cipher : new String[] {"XOR", "AES", "DES", "RC4"}) {
            String encrypted = (String) value("CryptoPlugin", cipher + "Encrypt", text, key);
            // Each cipher must change the text and keep it on one line, and the same key must
            // decrypt it back to the original.
            assertFalse(cipher, encrypted.contains("\n") || encrypted.equals(text));
            assertEquals(cipher, text, value("CryptoPlugin", cipher + "Decrypt", encrypted, key));
        }
    }

    /**
     * The mdpi qualifier gives a density of 1, so 800 by 480 dp is also 800 by 480 pixels, and the
     * orientation is landscape.
     */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void displayPlugin() throws Exception {
        assertEquals("800,480", value("DisplayPlugin", "GetResolution"));
        assertEquals("landscape", value("DisplayPlugin", "GetOrientation"));
    }

    @Test
    public void filePlugin() throws Exception {
        // Kind 0 answers the app's files directory.
        String dir = (String) value("FilePlugin", "getAppDir", 0);
        assertEquals(context.getFilesDir().getAbsolutePath(), dir);
        String file = dir + "/a/b.txt";
        value("FilePlugin", "createDir", dir + "/a");
        value("FilePlugin", "saveFile", file, "hello", false);
        // The append adds to the end of the file, so it now reads hello world; the last argument
        // is 1 here and in the next call.
        value("FilePlugin", "saveFile", file, " world", true, 1);
        // With that last argument at 1, a 1025-character text is refused with FAIL, while the
        // 6-character append above was accepted. The file still reads hello world.
        assertEquals(PluginBase.FAIL, call("FilePlugin", "saveFile", file, new String(new char[1025]), false, 1).getInt(1));
        assertEquals("hello world", value("FilePlugin", "getFileContent", file));
        // Copying a directory into its own subdirectory is refused.
        assertEquals(PluginBase.FAIL, call("FilePlugin", "copyDir", dir + "/a", dir + "/a/c").getInt(1));
        value("FilePlugin", "copyDir", dir + "/a", dir + "/d");
        assertEquals("hello world", value("FilePlugin", "getFileContent", dir + "/d/b.txt"));
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir + "/z.zip"));
        zip.putNextEntry(new ZipEntry("e/f.txt"));
        zip.write("zipped".getBytes());
        zip.close();
        // The zip's entry path e/f.txt is recreated under the target directory.
        value("FilePlugin", "unZip", dir + "/z.zip", dir + "/u");
        assertEquals("zipped", value("FilePlugin", "getFileContent", dir + "/u/e/f.txt"));
        value("FilePlugin", "deleteDir", dir + "/u");
        // After deleteDir, the directory check answers false.
        assertEquals(false, value("FilePlugin", "isDirExist", dir + "/u"));
        // tags and content are taken as written, and the text between the tags may span lines
        value("FilePlugin", "saveFile", file, "a[x]old\ntext[/x]b", false);
        // In Java source this replacement is $1 \new. Only the text between the tags changes, and
        // the a and b around them stay.
        value("FilePlugin", "replacePairTag", file, "[x]", "[/x]", "$1 \\new");
        assertEquals("a[x]$1 \\new[/x]b", value("FilePlugin", "getFileContent", file));
        // a rename that cannot be done is answered so
        assertEquals(PluginBase.FAIL, call("FilePlugin", "renameFile", file, dir + "/none/b.txt").getInt(1));
    }

    @Test
    public void settingsPlugin() throws Exception {
        // A key never set answers an empty object rather than failing.
        assertEquals("{}", value("SettingsPlugin", "getValueWithKey", "a").toString());
        // The argument is a JSON object holding several keys, not an array, so page.call is used
        // directly.
        assertEquals(PluginBase.OK, page.call("com.cydenia.plugin.SettingsPlugin", "setValueWithKey",
                "{\"a\":\"1\",\"b\":\"2\"}").getInt(1));
        // Only the key asked for is returned, though b was set too.
        assertEquals("{\"a\":\"1\"}", value("SettingsPlugin", "getValueWithKey", "a").toString());
    }

    @Test
    public void preferencePlugin() throws Exception {
        // a '%' reaches the page as it was, although the web view percent-decodes the answer's script
        value("PreferencePlugin", "writeKeyValue", "k", "50%25 off, 100% done");
        // The stored value comes back exactly, including the literal %25.
        assertEquals("50%25 off, 100% done", value("PreferencePlugin", "readValueByKey", "k"));
    }

    @Test
    public void systemSettingsPlugin() throws Exception {
        value("SystemSettingsPlugin", "writeKeyValue", "cydenia_key", "v");
        // A written system setting reads back with the same value.
        assertEquals("v", value("SystemSettingsPlugin", "readValueByKey", "cydenia_key"));
        // an app without the permission to write them is told that nothing was written
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions = new String[0];
        assertEquals(PluginBase.FAIL, call("SystemSettingsPlugin", "writeKeyValue", "cydenia_key", "w").getInt(1));
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by the given time and runs everything posted up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void setNetwork(NetworkInfo network) {
        // Sets the active network the plugin sees; null means no network at all.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /**
     * The page starts the location plugin: it is answered the last known location, then asks the provider given, and not
     * the other, for updates, and gets the location that provider reports.
     */
    private void locationFrom(LocationManager locations, String provider, String other, double lastLatitude) throws Exception {
        // send returns the id that the later answers to this call carry.
        String id = page.send("com.cydenia.plugin.LocationPlugin", "start", "{}");
        // The first answer is the last known location, sent before any update.
        assertEquals(lastLatitude, page.answer(id).getJSONObject(2).getDouble("latitude"), 0);
        assertFalse(provider, shadowOf(locations).getLocationRequests(provider).isEmpty());
        assertTrue(other, shadowOf(locations).getLocationRequests(other).isEmpty());
        // The shadow delivers a fix at latitude 3 to the listeners of this provider.
        shadowOf(locations).simulateLocation(location(provider, 3, 4));
        JSONArray update = page.answer(id);
        assertEquals(update.toString(), 3.0, update.getJSONObject(2).getDouble("latitude"), 0);
        assertTrue(update.getBoolean(3));
        // stop is answered OK, which ends the updates before the next case.
        assertEquals(PluginBase.OK, call("LocationPlugin", "stop").getInt(1));
    }

    @Test
    public void locationFromNetworkThenFromGps() throws Exception {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider is on, and its last fix at latitude 1 is what the first answer must
        // carry.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 1, 2));
        locationFrom(locations, LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, 1);
        // without a network the plugin asks GPS; a GPS location comes first among the last known
        setNetwork(null);
        // The network fix at latitude 1 is still known, so the expected 5 shows that the GPS fix
        // is chosen.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 5, 6));
        locationFrom(locations, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, 5);
    }

    @Test
    public void gyroscopeReadingAfterStopAndOnTimeout() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        // A start that is stopped straight away has its stop answered OK; that start's id is not
        // checked.
        page.send("com.cydenia.plugin.GyroscopePlugin", "start", "[]");
        assertEquals(PluginBase.OK, call("GyroscopePlugin", "stop").getInt(1));
        String id = page.send("com.cydenia.plugin.GyroscopePlugin", "start", "[]");
        // Anything the start posted to the main looper runs here, before the event arrives.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] {1, 2, 3}).build());
        // The reading's three values become x, y and z.
        assertEquals("{\"x\":1,\"y\":2,\"z\":3}", page.answer(id).get(2).toString());
        // no reading within 60 seconds: the page gets the last one
        id = page.send("com.cydenia.plugin.GyroscopePlugin", "start", "[]");
        // At 59 s nothing has been loaded for this id yet; an answer's script would contain the
        // quoted id.
        idleFor(59000);
        assertFalse(shadowOf(core).getLastLoadedUrl().contains("\"" + id + "\""));
        // One more second reaches 60 s, and the page gets the earlier reading with OK.
        idleFor(1000);
        JSONArray answer = page.answer(id);
        assertEquals(PluginBase.OK, answer.getInt(1));
        assertEquals("{\"x\":1,\"y\":2,\"z\":3}", answer.get(2).toString());
    }

    /**
     * The microphone hears noise of the amplitude given (0: silence), read every 10 ms; its first reads give the
     * numbers of samples given (an error code when negative).
     */
    private static void microphone(final int amplitude, final int... firstReads) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {

            private int reads;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each of the first reads returns the count given instead of the size asked for.
                // After them, every read fills the full size.
                if (reads < firstReads.length) {
                    size = firstReads[reads++];
                }
                // Seeding with the size makes reads of equal size give the same samples, so runs
                // repeat.
                Random random = new Random(size);
                for (int i = 0; i < size; i++) {
                    // Samples lie between minus amplitude and amplitude; with 0, every sample is
                    // silent.
                    data[offset + i] = (short) (amplitude * (2 * random.nextDouble() - 1));
                }
                try {
                    // The pause spaces the reads about 10 ms apart.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                // A negative count is returned as it is, and no samples are written because the
                // loop does not run.
                return size;
            }
        });
    }

    @Test
    public void soundTriggerLoudAndSilent() throws Exception {
        final List<String> scripts = new ArrayList<String>();
        // This subclass records every script loaded into the page, so the answers can be counted.
        core = new WebView(context) {

            @Override
            public void loadUrl(String url) {
                scripts.add(url);
                super.loadUrl(url);
            }
        };
        // The plugin manager is bound to the recording view instead of the one from setUp.
        WebPluginManager.getInstance().init(context, core);
        page = new CorePage(core);
        // loud noise: its bins add up past what an int holds
        microphone(32767);
        assertEquals(true, value("SoundTriggerPlugin", "start", 2, 100));
        // the page is answered once
        Thread.sleep(200);
        // The pause gives the plugin time to send any further answer, and idling the main looper
        // lets such an answer load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scripts.size());
        // silence: the page is answered when the second has passed
        microphone(0);
        long start = System.currentTimeMillis();
        // With silence the call returns false and takes at least 1000 ms, which matches its first
        // argument of 1.
        assertEquals(false, value("SoundTriggerPlugin", "start", 1, 0.5));
        assertTrue(System.currentTimeMillis() - start >= 1000);
        // reads of no sample, of one and an error: the noise after them is still heard
        microphone(32767, 0, 1, -3);
        assertEquals(true, value("SoundTriggerPlugin", "start", 2, 100));
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPreviewFrontAndBack() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 faces back and id 1 faces front, so the opened id shows which facing was
        // chosen.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // the page opens an inline web view, which the app puts on its screen
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is registered under the name screen, which bind uses below.
        WebViewRegistry.putContext(activity, "screen");
        assertEquals(PluginBase.OK, page.call("com.cydenia.plugin.WebViewPlugin", "create", "{\"webViewId\": \"cam\", \"mode\": 0}").getInt(1));
        value("WebViewPlugin", "bind", "cam", "screen");
        // The web view is placed on the activity's screen at 50 by 30 pixels.
        activity.setContentView(WebViewRegistry.getWebView("cam"), new FrameLayout.LayoutParams(50, 30));
        // Facing 2 opens the front camera and facing 1 the back one, as the opened ids checked
        // below show.
        for (int facing : new int[] {2, 1}) {
            File photo = new File(context.getFilesDir(), "photos/" + facing + ".png");
            // The last two bounds, 120 and 160, turn out as the picture's width and height in the
            // asserts on the png.
            JSONObject create = new JSONObject().put("webViewId", "cam").put("bounds", new JSONArray("[40, 100, 120, 160]"))
                    .put("outputPath", photo.getPath()).put("cameraFacing", facing);
            assertEquals(PluginBase.OK, page.call("com.cydenia.plugin.CameraPlugin", "create", create.toString()).getInt(1));
            assertEquals(facing == 2 ? 1 : 0, ShadowCamera.getLastOpenedCameraId());
            // the screen is laid out
            idleFor(100);
            value("CameraPlugin", "takePicture", "cam");
            // the preview goes on after the picture
            assertTrue(shadowOf((Camera) ReflectionHelpers.getField(CameraViewRegistry.get("cam"), "camera")).isPreviewing());
            Bitmap png = BitmapFactory.decodeFile(photo.getPath());
            assertEquals(120, png.getWidth());
            assertEquals(160, png.getHeight());
            // the photo fills the middle of the preview, white around it
            int middle = png.getPixel(60, 80);
            // The check uses bands, red above 200 and green below 50, not one exact colour.
            assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 50);
            assertEquals(Color.WHITE, png.getPixel(119, 80));
            value("CameraPlugin", "close", "cam");
        }
        // After close, no preview named cam is left, so takePicture answers FAIL.
        assertEquals(PluginBase.FAIL, call("CameraPlugin", "takePicture", "cam").getInt(1));
    }

    @Test
    public void deviceInfoAndNetworkEvents() throws Exception {
        // DeviceInfo is made once a process; this test's application is a new one
        ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
        // odinId must be the SHA-1 of this ANDROID_ID.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        setNetwork(null);
        JSONObject info = (JSONObject) value("DeviceInfoPlugin", "getDeviceInfo");
        assertEquals(Build.MODEL, info.getString("deviceType"));
        assertEquals(Sha1Utils.sha1("0123456789abcdef"), info.getString("odinId"));
        assertEquals("none", info.getString("networkType"));
        // Level 57 comes back as a percentage of 0.57, and plugged 1 counts as charging.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("plugged", 1));
        assertEquals("{\"percentage\":0.57,\"chargeState\":true}", value("DeviceInfoPlugin", "getBatteryInfo").toString());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        // This installed package, labelled Game, is what getInstalledApps and mapStrings are
        // checked against below.
        shadowOf(context.getPackageManager()).installPackage(game);
        // the memory in use leaves out the free, the buffers and the cache, wherever the kernel lists them
        Map<String, Long> kernel = new HashMap<String, Long>();
        for (String line : FileUtils.readFile(new File("/proc/meminfo")).split("\n")) {
            // Each meminfo line reads Key: value kB. The key is the text before the colon, and the
            // number is the first field after it.
            kernel.put(line.split(":")[0], Long.parseLong(line.split(":?\\s+")[1]));
        }
        long used = Long.parseLong(((JSONObject) value("DeviceInfoPlugin", "getMemoryInfo")).getString("memory").split("/")[0]);
        // The bound subtracts only half of buffers and cache, so a figure that counted them as
        // used fails, while the kernel's figures may still move between the two reads. For
        // example, with total 1000, free 200 and 300 of buffers and cache, a used of 500 passes
        // under 650.
        assertTrue(used + " " + kernel, used < kernel.get("MemTotal") - kernel.get("MemFree") - (kernel.get("Buffers") + kernel.get("Cached")) / 2);
        Object apps = value("DeviceInfoPlugin", "getInstalledApps");
        assertTrue(apps.toString(), apps.toString().contains("com.example.game"));
        // Each package name maps to its label and an unknown one to null, in the same order.
        assertEquals("[\"Game\",null]", value("DeviceInfoPlugin", "mapStrings", new JSONArray("[\"com.example.game\", \"com.example.none\"]")).toString());
        // the network comes up: the page is told
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // The event checked below carries this type name in lower case.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        setNetwork(wifi);
        // The broadcast is delivered to the plugin's receiver when the main looper idles.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The page learns of the change through a script that calls CydeNia.fireEvent with the
        // event name and the network type.
        assertEquals("javascript:CydeNia.fireEvent([\"networkStateChanged\",\"wifi\"])", shadowOf(core).getLastLoadedUrl());
    }
}
