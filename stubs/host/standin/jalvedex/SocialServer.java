// Stand-in for the social server of com.jalvedex, which is not in the tree: an HTTP server on
// 127.0.0.1 that makes what it is asked for from the request and from what it keeps. "items?n=N"
// gives an avatar bar's items JSON with N items; "static_NAME" a page naming itself; "json_login"
// a new session: its "sid", the "friends" and "badges" that tests put in, json; "json_changehp" and
// "json_uploadpic" keep the photo posted and answer {"photoid": N}, its number among those kept
// (400 without a photo); "json_addimaccount" keeps what it is sent and answers {}; any other path
// gives an 8x8 PNG in the colour of the request's first number (colorOf). It keeps the paths it was
// asked for, in order, and the fields of each multipart POST.
package standin.jalvedex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SocialServer {
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  /** The fields of each POST, by name, with "path" for its path. */
  public final List<Map<String, byte[]>> posts = Collections.synchronizedList(new ArrayList<Map<String, byte[]>>());
  /** The user's friends, alternating id and nickname, and the hub's badges, for json_login. */
  public final List<Object> friends = new ArrayList<Object>();
  public final Map<String, String> badges = new LinkedHashMap<String, String>();
  private int sessions;
  private int photos;
  private final HttpServer server;

  public SocialServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) {
        try {
          String path = exchange.getRequestURI().getRawPath();
          String query = exchange.getRequestURI().getRawQuery();
          requests.add(query == null ? path : path + "?" + query);
          String name = path.substring(path.lastIndexOf('/') + 1);
          Map<String, byte[]> fields = fields(exchange);
          if (fields != null) {
            fields.put("path", path.getBytes("UTF-8"));
            posts.add(fields);
          }
          int status = 200;
          String type = "application/json";
          byte[] body;
          if (name.equals("items")) body = items(number(query));
          else if (name.startsWith("static_")) {
            type = "text/html";
            body = ("<html><body><h1>" + name + "</h1></body></html>").getBytes("UTF-8");
          } else if (name.equals("json_login")) body = login();
          else if (name.equals("json_changehp") || name.equals("json_uploadpic")) {
            status = fields != null && fields.containsKey("photo") ? 200 : 400;
            body = ("{\"photoid\":" + (status == 200 ? photo() : 0) + "}").getBytes("UTF-8");
          } else if (name.equals("json_addimaccount")) body = "{}".getBytes("UTF-8");
          else {
            type = "image/png";
            body = png(colorOf(number(query)));
          }
          exchange.getResponseHeaders().add("Content-Type", type);
          exchange.sendResponseHeaders(status, body.length);
          OutputStream out = exchange.getResponseBody();
          out.write(body);
          out.close();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          exchange.close();
        }
      }
    });
    server.start();
  }

  /** Where the SDK's relative names resolve, e.g. http://127.0.0.1:PORT/social/. */
  public URL baseUrl() throws Exception {
    return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/social/");
  }

  public void stop() {
    server.stop(0);
  }

  /** The text of field name in the nth POST. */
  public String field(int n, String name) throws Exception {
    byte[] value = posts.get(n).get(name);
    return value == null ? null : new String(value, "UTF-8");
  }

  /** Opaque colour of the PNG served for number id. */
  public static int colorOf(int id) {
    return 0xFF000000 | (id * 0x3F1F7F & 0xFFFFFF);
  }

  private static int number(String query) {
    Matcher m = Pattern.compile("=(\\d+)").matcher(query == null ? "" : query);
    return m.find() ? Integer.parseInt(m.group(1)) : 0;
  }

  private synchronized int photo() {
    return ++photos;
  }

  private synchronized byte[] login() throws Exception {
    StringBuilder json = new StringBuilder("{\"sid\":\"s").append(++sessions).append("\",\"friends\":[");
    for (int i = 0; i < friends.size(); i++) {
      if (i > 0) json.append(',');
      Object value = friends.get(i);
      json.append(value instanceof String ? "\"" + value + "\"" : value);
    }
    json.append("],\"badges\":{");
    int i = 0;
    for (Map.Entry<String, String> badge : badges.entrySet())
      json.append(i++ > 0 ? "," : "").append('"').append(badge.getKey()).append("\":\"").append(badge.getValue()).append('"');
    return json.append("}}").toString().getBytes("UTF-8");
  }

  /** The parts of a multipart POST by name; null for any other request. */
  private static Map<String, byte[]> fields(HttpExchange exchange) throws Exception {
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    if (type == null || !type.startsWith("multipart/form-data; boundary=")) return null;
    String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
    Map<String, byte[]> fields = new HashMap<String, byte[]>();
    for (String part : body.split("--" + type.substring(type.indexOf('=') + 1))) {
      int start = part.indexOf("\r\n\r\n");
      Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
      if (start < 0 || !name.find()) continue;
      fields.put(name.group(1), part.substring(start + 4, part.length() - 2).getBytes("ISO-8859-1"));
    }
    return fields;
  }

  /** Item i: id i, image "item?id=i", links "link?id=i~link?id=i0", flagA i, x 10i, y 20i, flagB 1. */
  private static byte[] items(int count) throws Exception {
    StringBuilder json = new StringBuilder("{\"flag\":7,\"items\":[");
    for (int i = 1; i <= count; i++) {
      if (i > 1) json.append(',');
      json.append(i).append(",\"item?id=").append(i).append("\",\"link?id=").append(i).append("~link?id=")
          .append(i).append("0\",").append(i).append(',').append(10 * i).append(',').append(20 * i).append(",1");
    }
    return json.append("]}").toString().getBytes("UTF-8");
  }

  private static byte[] png(int color) throws Exception {
    BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
    for (int x = 0; x < 8; x++)
      for (int y = 0; y < 8; y++) image.setRGB(x, y, color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }
}
