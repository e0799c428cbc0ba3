/*
 * Runs NetworkPlugin's HTTP actions from a page through CorePage against an EchoServer on a local
 * port. The server answers with a JSON description of each request and keeps that description in
 * its received list. Helpers build the page's request arguments, check the OK status and the http
 * state code, and compare the echoed request with the server's record. closedPort gives a port
 * with nothing listening for the failure cases. The last test shrinks TaskScheduler's pool and
 * queue to watch queued requests run by priority, then sets both sizes back.
 */
package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebView;

import com.cydenia.TaskScheduler;
import com.cydenia.WebPluginManager;
import com.cydenia.util.FileUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.cydenia.CorePage;
import standin.cydenia.EchoServer;

/** NetworkPlugin's actions, called by the page through the bridge, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPluginTest {

    private Context context;
    private CorePage page;
    private EchoServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        WebView core = new WebView(context);
        WebPluginManager.getInstance().init(context, core);
        page = new CorePage(core);
        server = new EchoServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static final String NETWORK = "com.cydenia.plugin.NetworkPlugin";

    private JSONArray call(String action, Object args) throws Exception {
        // args is a JSONObject or JSONArray, and its text becomes the call's argument string.
        return page.call(NETWORK, action, args.toString());
    }

    /** The arguments of a page's request: a header, responses and the Content-Type header wanted, 5 s time-out. */
    private static JSONObject request(String url) throws Exception {
        return new JSONObject().put("url", url).put("head", new JSONObject().put("Referer", "core.html"))
                .put("priorityLevel", 0).put("isNeedResponse", true).put("timeOut", 5)
                .put("responseHeaders", new JSONArray().put("Content-Type"));
    }

    /** What the page got, checking that an answer with this http status came. */
    private JSONObject answer(String action, JSONObject args, int stateCode) throws Exception {
        JSONArray answer = call(action, args);
        // Slot 1 is the status and slot 2 the result object, whose stateCode carries the http
        // status. The whole answer is the failure message, so an error shows what came back.
        assertEquals(answer.toString(), PluginBase.OK, answer.getInt(1));
        assertEquals(stateCode, answer.getJSONObject(2).getInt("stateCode"));
        return answer.getJSONObject(2);
    }

    /** The request the server got, echoed in the page's answer, checked against the server's own record. */
    private JSONObject echoed(JSONObject answer, String method, String uri) throws Exception {
        // The response field holds the body the server sent, and that body is parsed here as the
        // request's description.
        JSONObject request = new JSONObject(answer.getString("response"));
        assertEquals(method, request.getString("method"));
        assertEquals(uri, request.getString("uri"));
        assertEquals("core.html", request.getJSONObject("headers").getString("Referer"));
        // The echo must match the server's last record exactly, so the page got the body
        // unchanged.
        assertEquals(server.received.get(server.received.size() - 1).toString(), request.toString());
        return request;
    }

    private static void awaitRequests(EchoServer server, int count) throws Exception {
        // Polls every 10 ms for up to 10 s until the server has recorded count requests, failing
        // with its list otherwise.
        for (long end = System.currentTimeMillis() + 10000; server.received.size() < count; Thread.sleep(10)) {
            assertTrue("the server got " + server.received, System.currentTimeMillis() < end);
        }
    }

    private static int closedPort() throws Exception {
        // Binding to port 0 takes a free port, and closing it at once leaves that port with
        // nothing listening, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    @Test
    public void sendHttpGet() throws Exception {
        JSONObject answer = answer("sendHttpGet", request(server.url("/get?a=1")), 200);
        echoed(answer, "GET", "/get?a=1");
        // The Content-Type header comes back only because request names it in responseHeaders.
        assertEquals("application/json; charset=UTF-8",
                answer.getJSONObject("responseHeaders").getString("Content-Type"));
    }

    @Test
    public void sendHttpPostAndPostTrack() throws Exception {
        for (String action : new String[] {"sendHttpPost", "sendHttpPostTrack"}) {
            JSONObject args = request(server.url("/" + action)).put("data", "a=1&b=漢字");
            // Form data with non-ASCII characters must reach the server as the POST body
            // unchanged, for both actions.
            assertEquals("a=1&b=漢字", echoed(answer(action, args, 200), "POST", "/" + action).getString("body"));
        }
    }

    @Test
    public void sendHttpTrackKeptOfflineIsSentOnceTheServerAnswers() throws Exception {
        int port = closedPort();
        // Nothing listens on this port yet, and the 1 s time-out keeps the failing attempt short.
        JSONObject offline = request("http://127.0.0.1:" + port + "/t1").put("timeOut", 1);
        assertEquals(PluginBase.ERROR, call("sendHttpTrack", offline).getInt(1));
        EchoServer later = new EchoServer(port);
        try {
            answer("sendHttpTrack", request(later.url("/t2")), 200);
            awaitRequests(later, 2);
            assertEquals("/t2", later.received.get(0).getString("uri"));
            // The new request arrives first and the one kept from the failure follows it, so a
            // successful track also sends the kept one.
            assertEquals("/t1", later.received.get(1).getString("uri"));
        } finally {
            later.stop();
        }
    }

    @Test
    public void sendHttpRes() throws Exception {
        File file = new File(context.getFilesDir(), "res.json");
        answer("sendHttpRes", request(server.url("/res")).put("localPath", file.getPath()), 200);
        // The saved file holds what the server sent, which is its record of the request. The .tmp
        // file used while downloading is gone.
        assertEquals(server.received.get(0).toString(), FileUtils.readFile(file));
        assertFalse(new File(file.getPath() + ".tmp").exists());
    }

    @Test
    public void sendHttpResWithAnotherMd5IsNotKept() throws Exception {
        File file = new File(context.getFilesDir(), "core.jar");
        JSONObject args = request(server.url("/core.jar")).put("localPath", file.getPath())
                .put("md5", "00000000000000000000000000000000");
        assertEquals(PluginBase.ERROR, call("sendHttpRes", args).getInt(1));
        // The server was asked only once. With this md5, the plugin answers ERROR and keeps
        // neither the file nor its .tmp copy.
        assertEquals(1, server.received.size());
        assertFalse(file.exists() || new File(file.getPath() + ".tmp").exists());
    }

    @Test
    public void sendHttpUpload() throws Exception {
        File file = new File(context.getFilesDir(), "upload.txt");
        FileUtils.writeFile(file, "uploaded text", false);
        JSONObject args = request(server.url("/upload")).put("localPath", file.getPath()).put("deletion", true);
        assertEquals("uploaded text", echoed(answer("sendHttpUpload", args, 200), "POST", "/upload").getString("body"));
        // With deletion set to true, the local file is removed after the upload.
        assertFalse(file.exists());
        // The same arguments now name a missing file, and the page gets FAIL rather than ERROR.
        assertEquals(PluginBase.FAIL, call("sendHttpUpload", args).getInt(1));
    }

    @Test
    public void unreachableUrlAndNon200Answer() throws Exception {
        JSONArray unreachable = call("sendHttpGet", request("http://127.0.0.1:" + closedPort() + "/"));
        assertEquals(PluginBase.ERROR, unreachable.getInt(1));
        // An unreachable host gives ERROR, with an empty object as the result.
        assertEquals("{}", unreachable.get(2).toString());
        // A 404 is still answered OK with its stateCode, but without a response body. The server's
        // count of 1 shows the unreachable request never reached it.
        assertFalse(answer("sendHttpGet", request(server.url("/missing?status=404")), 404).has("response"));
        assertEquals(1, server.received.size());
    }

    @Test
    public void waitListRunsByPriorityAndRefusesWhenFull() throws Exception {
        // One worker thread and room for two waiting tasks make both the queue's order and its
        // limit observable.
        assertEquals(PluginBase.OK, call("setWorkListMaxSize", new JSONArray().put(1)).getInt(1));
        assertEquals(PluginBase.OK, call("setWaitListMaxSize", new JSONArray().put(2)).getInt(1));
        // With a backlog of 1 and no reads, connections complete but nothing is ever answered. The
        // busy request therefore holds its thread for up to its 30 s time-out.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        TaskScheduler scheduler = TaskScheduler.getInstance();
        // The executor's queue is read by reflection to see when both requests are waiting.
        BlockingQueue<Runnable> waiting = ((ThreadPoolExecutor) ReflectionHelpers.getField(scheduler, "executor")).getQueue();
        Socket connected = null;
        try {
            String busy = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            page.send(NETWORK, "sendHttpGet", request(busy).put("priorityLevel", 9).put("timeOut", 30).toString());
            // the busy request holds the one thread once it is connected (threads of earlier tests may still be
            // leaving), and keeps it until the test closes the busy server
            connected = silent.accept();
            // send queues the call without waiting for its answer. The lower priority is sent
            // first, so arrival order alone cannot explain the result.
            page.send(NETWORK, "sendHttpGet", request(server.url("/low")).put("priorityLevel", 1).toString());
            page.send(NETWORK, "sendHttpGet", request(server.url("/high")).put("priorityLevel", 2).toString());
            for (long end = System.currentTimeMillis() + 10000; waiting.size() < 2; Thread.sleep(10)) {
                assertTrue(System.currentTimeMillis() < end);
            }
            // With the one thread busy and two tasks waiting, a third call is refused with
            // ILLEGAL_ACCESS_EXCEPTION.
            assertEquals(PluginBase.ILLEGAL_ACCESS_EXCEPTION, call("sendHttpGet", request(server.url("/refused"))).getInt(1));
            // Closing the busy server and its connection makes the busy request fail, which frees
            // the thread for the waiting ones.
            silent.close();
            connected.close();
            awaitRequests(server, 2);
            // Priority 2 ran before priority 1, so a larger priorityLevel goes first.
            assertEquals("/high", server.received.get(0).getString("uri"));
            assertEquals("/low", server.received.get(1).getString("uri"));
        } finally {
            if (connected != null) {
                connected.close();
            }
            silent.close();
            // TaskScheduler is a shared instance, so its pool and queue sizes are set back for the
            // tests that follow.
            scheduler.setMaxThreads(5);
            scheduler.setMaxQueueSize(100);
        }
    }
}
