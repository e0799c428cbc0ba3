// Stand-in for the social server of com.jalvedex, which is not in the tree: an HTTP server on
// 127.0.0.1 that makes what it is asked for from the request. "items?n=N" gives an avatar bar's
// items JSON with N items; any other path gives an 8x8 PNG in the colour of the request's first
// number (colorOf). It keeps the paths it was asked for, in order.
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SocialServer {
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  private final HttpServer server;

  public SocialServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) {
        try {
          String path = exchange.getRequestURI().getRawPath();
          String query = exchange.getRequestURI().getRawQuery();
          requests.add(query == null ? path : path + "?" + query);
          byte[] body = path.endsWith("/items") ? items(number(query)) : png(colorOf(number(query)));
          exchange.getResponseHeaders().add("Content-Type", path.endsWith("/items") ? "application/json" : "image/png");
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

  /** Opaque colour of the PNG served for number id. */
  public static int colorOf(int id) {
    return 0xFF000000 | (id * 0x3F1F7F & 0xFFFFFF);
  }

  private static int number(String query) {
    Matcher m = Pattern.compile("=(\\d+)").matcher(query == null ? "" : query);
    return m.find() ? Integer.parseInt(m.group(1)) : 0;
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
