package standin.galribex;

import com.sun.net.httpserver.HttpExchange;

import standin.LocalServer;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the com.galribex config and report server (the ad service is not rebuilt here): an http
 * server on 127.0.0.1, which the SDK is pointed at with AdLog.setConfigUrl(url()). A config request of a
 * form (/instl, /spread, /banner, with ?key=) is answered with the rations put for that form and key, in a
 * config that names this server as the report server (extra.report) and has the cycleTime set here; any
 * other key is answered 404. The reports it is sent (/app, /click, /impression) are kept in reports as
 * "path?query". It is also the host of the ads' landing pages and APKs: what is put in files is served at
 * /files/<name>. While cut is set, its answers break off halfway.
 */
public final class ConfigServer extends LocalServer {

    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public int cycleTime = 30;
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** While set, each answer breaks off halfway: the connection closes short of the length it was given. */
    public volatile boolean cut;
    private final Map<String, String> rations = new ConcurrentHashMap<String, String>();

    public ConfigServer() throws Exception {
        this(0);
    }

    /** A server on port (0: any free one), e.g. one that comes back up at the address of a stopped one. */
    public ConfigServer(int port) throws Exception {
        super(port);
    }

    /** Serves form's config of key with rations, a JSON array of {nid, type, nname, weight, priority, key, key2, key3, logo}. */
    public void put(String form, String key, String rations) {
        this.rations.put("/" + form + " " + key, rations);
    }

    public String url() {
        return url("");
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String answer = "ok";
            byte[] body = null;
            if (path.startsWith("/files/")) {
                body = files.get(path.substring(7));
                answer = body == null ? null : "";
            } else if (path.equals("/app") || path.equals("/click") || path.equals("/impression")) {
                reports.add(path + "?" + query);
            } else {
                String key = query.replaceAll("^key=([^&]*).*$", "$1");
                String given = rations.get(path + " " + key);
                answer = given == null ? null : "{\"version\": 1, \"adFill\": \"0\", \"extra\": {\"cycle_time\": " + cycleTime
                        + ", \"report\": \"" + url() + "\", \"background_color_rgb\": {\"red\": 255, \"green\": 250, \"blue\": 205},"
                        + " \"text_color_rgb\": {\"red\": 40, \"green\": 40, \"blue\": 40}}, \"rations\": " + given + "}";
            }
            if (body == null) {
                body = (answer == null ? "not found" : answer).getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            if (cut) {
                out.write(body, 0, body.length / 2);
                out.flush();
                return;
            }
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }
}
