package standin.jallatix;

import com.sun.net.httpserver.HttpExchange;

import standin.LocalServer;

import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the jallatix tracking server and for the host of an ad's app (the ad service is not
 * rebuilt here): an http server on 127.0.0.1 that keeps each request it receives, as "METHOD uri", in
 * received. A path put in files is answered with that file (its length given, or chunked when the query
 * holds "chunked"), once hold is open; the next failures of them with status 500. Anything else is
 * answered 200 with no body.
 */
public final class TrackServer extends LocalServer {

    public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public volatile CountDownLatch hold = new CountDownLatch(0);
    public int failures;

    public TrackServer() throws Exception {
        super(0);
    }

    private synchronized boolean fails() {
        return failures > 0 && failures-- > 0;
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] file = files.get(exchange.getRequestURI().getPath());
            if (file == null) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            hold.await();
            if (fails()) {
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            String query = exchange.getRequestURI().getQuery();
            exchange.sendResponseHeaders(200, query != null && query.contains("chunked") ? 0 : file.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }
}
