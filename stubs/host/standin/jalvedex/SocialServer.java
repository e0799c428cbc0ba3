// Stand-in for the social server of com.jalvedex, which is not in the tree: an HTTP server on
// 127.0.0.1 that makes what it is asked for from the request and from what it keeps. "items?n=N"
// gives an avatar bar's items JSON with N items; "static_NAME" a page naming itself; "json_login"
// a new session: its "sid", the "friends" and "badges" that tests put in, json; "json_changehp" and
// "json_uploadpic" keep the photo posted and answer {"photoid": N}, its number among those kept
// (400 without a photo); "json_addimaccount" keeps what it is sent and answers {}; "json_query" answers
// the query in its "payload" from what it was sent before (query()); any other path gives an 8x8 PNG
// in the colour of the request's first number (colorOf). It keeps the paths it was asked for, in
// order, and the fields of each multipart POST. Its billing answers unpaid until a test calls
// acceptPayments().
package standin.jalvedex;

import com.sun.net.httpserver.HttpExchange;

import standin.LocalServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialServer extends LocalServer {
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  /** The fields of each POST, by name, with "path" for its path. */
  public final List<Map<String, byte[]>> posts = Collections.synchronizedList(new ArrayList<Map<String, byte[]>>());
  /** The user's friends, alternating id and nickname, and the hub's badges, for json_login. */
  public final List<Object> friends = new ArrayList<Object>();
  public final Map<String, String> badges = new LinkedHashMap<String, String>();
  /** The user that json_login logs in, a casual one (not registered yet). */
  public int userId = 1;
  /** The achievements' titles by id, and those unlocked. */
  public final Map<Integer, String> achievements = new LinkedHashMap<Integer, String>();
  public final List<Integer> unlocked = new ArrayList<Integer>();
  /** The best (updatescore) or last (setscore) score of each board, the friend requests and challenges sent. */
  public final Map<String, Integer> scores = new HashMap<String, Integer>();
  public final List<Integer> friendRequests = new ArrayList<Integer>();
  public final List<JSONObject> challenges = new ArrayList<JSONObject>();
  private int papayas;
  private boolean paying;
  private int sessions;
  private int photos;

  public SocialServer() throws Exception {
    super(0);
  }

  @Override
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
      else if (name.equals("json_query")) {
        JSONObject answer = query(new JSONObject(new String(fields.get("payload"), "UTF-8")));
        status = answer == null ? 404 : 200;
        body = String.valueOf(answer).getBytes("UTF-8");
      }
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

  /** Where the SDK's relative names resolve, e.g. http://127.0.0.1:PORT/social/. */
  public URL baseUrl() throws Exception {
    return new URL(url("/social/"));
  }

  /** From now on the billing answers that the user paid. */
  public void acceptPayments() {
    paying = true;
  }

  /** The answer to a query; null when it names an achievement or challenge that is not kept. */
  private synchronized JSONObject query(JSONObject q) throws Exception {
    String api = q.getString("api");
    q.remove("api");
    if (api.endsWith("score")) {
      String board = q.optString("board");
      Integer kept = scores.get(board);
      if (api.equals("setscore") || kept == null || kept < q.getInt("score")) scores.put(board, q.getInt("score"));
      return new JSONObject().put("score", scores.get(board));
    } else if (api.equals("achievements")) {
      JSONArray list = new JSONArray();
      for (int id : achievements.keySet()) list.put(achievement(id));
      return new JSONObject().put("achievements", list);
    } else if (api.equals("achievement")) {
      return achievement(q.getInt("id"));
    } else if (api.equals("unlockachievement")) {
      if (!achievements.containsKey(q.getInt("id"))) return null;
      unlocked.add(q.getInt("id"));
      return achievement(q.getInt("id"));
    } else if (api.equals("award")) {
      return new JSONObject().put("papayas", papayas += q.getInt("papayas"));
    } else if (api.equals("friendrequest")) {
      friendRequests.add(q.getInt("uid"));
      return new JSONObject().put("uid", q.getInt("uid"));
    } else if (api.equals("sendchallenge")) {
      challenges.add(q.put("recordid", challenges.size() + 1).put("senderid", userId).put("status", 0));
      return new JSONObject().put("recordid", challenges.size());
    } else if (api.startsWith("challenge")) {
      int id = q.getInt("recordid");
      if (id < 1 || id > challenges.size()) return null;
      return q.has("status") ? challenges.get(id - 1).put("status", q.getInt("status")) : challenges.get(id - 1);
    } else if (api.equals("payment")) {
      return q.put("paid", paying);
    }
    return q; // nickname and the app's own queries: what was sent
  }

  private JSONObject achievement(int id) throws Exception {
    if (!achievements.containsKey(id)) return null;
    return new JSONObject().put("id", id).put("title", achievements.get(id)).put("unlocked", unlocked.contains(id));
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
    StringBuilder json = new StringBuilder("{\"uid\":" + userId + ",\"casual\":true,\"sid\":\"s")
        .append(++sessions).append("\",\"friends\":[");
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
