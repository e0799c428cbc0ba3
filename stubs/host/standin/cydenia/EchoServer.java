package standin.cydenia;

import com.sun.net.httpserver.HttpExchange;

import standin.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the servers a page sends its http requests to (NetworkPlugin): an http server on 127.0.0.1
 * that answers each request with what it was sent, as JSON {method, uri, headers, body}, with the status
 * the query's "status" names (200 without one), and keeps the requests it received.
 */
public final class EchoServer extends LocalServer {

    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    /** Port 0 takes a free port. */
    public EchoServer(int port) throws Exception {
        super(port);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            String uri = exchange.getRequestURI().toString();
            JSONObject request = new JSONObject().put("method", exchange.getRequestMethod()).put("uri", uri)
                    .put("headers", headers).put("body", body.toString("UTF-8"));
            received.add(request);
            String query = exchange.getRequestURI().getQuery();
            int status = (query != null && query.startsWith("status=")) ? Integer.parseInt(query.substring(7)) : 200;
            byte[] answer = request.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, answer.length);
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
