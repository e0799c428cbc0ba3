package standin.jallatix;

import com.sun.net.httpserver.HttpExchange;

import standin.LocalServer;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the jallatix ad server (the ad service is not rebuilt here): an http server on 127.0.0.1
 * that has ads for the slot tokens it is made with. POST /ad takes a slot's settings as JSON (slotToken,
 * displayType, adSize, width, height, count) and answers {"ads": [...]}: count ads for a slot it knows, sized
 * as asked or by the display type (banner 480x75, native 300x100, poster 300x250 or, adSize 3, full screen,
 * splash full screen), none for any other slot. Each ad is {id, title, width, height, background,
 * url}; GET /page?title= gives its page, an html page built from the title. It also serves the core's page
 * address (/core.html), whose script the stand-in AdCore plays. For the word banner, POST /svrinfo is the config
 * server, answering {"desvr": its /desvr}, and POST /desvr takes a binary ad request (AdRequestMessage's
 * little-endian fields) and answers the ad's html: a link titled with the keyword whose click opens its page,
 * naming the publisher, the app and the location sent.
 */
public final class AdServer extends LocalServer {

    private final List<String> slots;
    private final AtomicInteger nextId = new AtomicInteger(1000);

    public AdServer(String... slotTokens) throws Exception {
        super(0);
        slots = Arrays.asList(slotTokens);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String answer;
            String type = "text/html";
            if ("/ad".equals(path)) {
                answer = ads(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"))).toString();
                type = "application/json";
            } else if ("/svrinfo".equals(path)) {
                answer = new JSONObject().put("desvr", url("/desvr")).toString();
                type = "application/json";
            } else if ("/desvr".equals(path)) {
                answer = wordAd(ByteBuffer.wrap(exchange.getRequestBody().readAllBytes()).order(ByteOrder.LITTLE_ENDIAN));
            } else if ("/page".equals(path)) {
                String title = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(6), "UTF-8");
                answer = "<html><body><h1>" + title + "</h1></body></html>";
            } else {
                answer = "<html><body>jallatix core</body></html>";
            }
            byte[] body = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static String text(ByteBuffer request) {
        byte[] text = new byte[request.getInt()];
        request.get(text);
        return new String(text, StandardCharsets.UTF_8);
    }

    private String wordAd(ByteBuffer request) throws Exception {
        request.position(1 + 4 + 4);
        text(request); // model
        text(request); // OS version
        request.get(); // network state
        String publisher = text(request);
        text(request); // device id
        String title = text(request) + " ad " + nextId.getAndIncrement();
        request.get();
        text(request); // SDK version
        request.getInt();
        String app = text(request);
        request.get();
        String location = text(request);
        String click = "action=1&lpg=" + URLEncoder.encode(url("/page?title=" + URLEncoder.encode(title, "UTF-8")), "UTF-8");
        return "<html><body><a href=\"#\" onclick=\"ad.clickAd('" + click + "')\">" + title + "</a> <small>" + publisher
                + " " + app + " " + location + "</small></body></html>";
    }

    private JSONObject ads(JSONObject slot) throws Exception {
        String token = slot.getString("slotToken");
        int displayType = slot.getInt("displayType");
        int width = 480;
        int height = 800;
        if (displayType == 0) {
            height = 75;
        } else if (displayType == 8) {
            width = 300;
            height = 100;
        } else if (displayType == 1 && slot.optInt("adSize") != 3) {
            width = 300;
            height = 250;
        }
        width = slot.optInt("width", width);
        height = slot.optInt("height", height);
        JSONArray ads = new JSONArray();
        for (int i = 0; slots.contains(token) && i < slot.optInt("count", 1); i++) {
            int id = nextId.getAndIncrement();
            String title = token + " ad " + id;
            ads.put(new JSONObject().put("id", id).put("title", title).put("width", width).put("height", height)
                    .put("background", 0xff000000 | (title.hashCode() & 0x7f7f7f))
                    .put("url", url("/page?title=" + URLEncoder.encode(title, "UTF-8"))));
        }
        return new JSONObject().put("ads", ads);
    }
}
