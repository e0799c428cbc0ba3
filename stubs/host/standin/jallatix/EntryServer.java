package standin.jallatix;

import com.sun.net.httpserver.HttpExchange;

import standin.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.json.JSONObject;

/**
 * Stand-in for the jallatix entry server (the ad service is not rebuilt here): an http server on
 * 127.0.0.1 that offers one core version to JallaTixEntryService. A POST takes the SDK's JSON (did, v,
 * pcn, ...), kept in received, and is answered 304 when the version v it is sent is the one offered,
 * otherwise {did, v, sid, data: {corever, md5, uswitch: 1, upurl}}: the version, the MD5 and the address
 * of the jar served at /sdvsdk.jar, a jar of one entry naming the version. md5 is the jar's real MD5
 * unless a test sets another.
 */
public final class EntryServer extends LocalServer {

    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
    public volatile String version;
    public volatile String md5;

    public EntryServer(String version) throws Exception {
        super(0);
        this.version = version;
    }

    /** The jar of the version offered. */
    public byte[] jar() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream out = new JarOutputStream(bytes);
        JarEntry entry = new JarEntry("core.version");
        // a fixed time, so that the jar, and its MD5, are the same each time it is made
        entry.setTime(0);
        out.putNextEntry(entry);
        out.write(version.getBytes("UTF-8"));
        out.close();
        return bytes.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            byte[] answer = jar();
            if (!"/sdvsdk.jar".equals(exchange.getRequestURI().getPath())) {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                received.add(request);
                if (version.equals(request.getString("v"))) {
                    exchange.sendResponseHeaders(304, -1);
                    return;
                }
                String jarMd5 = md5 != null ? md5
                        : String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(answer)));
                String did = "0".equals(request.getString("did")) ? String.valueOf(received.size()) : request.getString("did");
                JSONObject data = new JSONObject().put("corever", version).put("md5", jarMd5).put("uswitch", 1)
                        .put("upurl", url("/sdvsdk.jar"));
                answer = new JSONObject().put("did", did).put("v", version).put("sid", "sid" + received.size())
                        .put("data", data).toString().getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }
}
