/*
 * Stand-in of the ad server of com.elrivo.adwoad (the ad service itself is not rebuilt here).
 * An HTTP server on 127.0.0.1. POST / takes an AdwoProtocol.reqFSCompose or reqCompose request, numbers
 * least significant byte first, and answers message 1 in the format AdwoProtocol.fsparser reads, message 2
 * in the format entryFSParser reads (one ad per ad space asked for), message 0 (a banner, reqCompose) in
 * the format parser reads, a web ad shown for bannerSeconds, or the error byte WRONG_SDK_PID when the
 * publisher id is not 32 hex digits, or nothing when empty is set. Each ad is built from the request: its page names the package, the
 * ad form and the screen asked for, and closes through "adwo://close".
 * GET /creative/<id>.zip gives a single ad's creative, its page as index.html in a zip;
 * GET /page/<id>.html gives a listed ad's or a banner's page.
 * For the creatives' commands: GET /media/<name> gives a file put in media (an image, a download);
 * POST /upload takes a photo as multipart form data, as a photo-sharing server of an ad would: it
 * keeps the form's fields and the file, serves the file at /media/photo<n>.jpg and answers that URL.
 */
package standin.elrivo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;

import standin.LocalServer;

public class AdServer extends LocalServer {
	public static final byte WRONG_SDK_PID = -29;

	/** The timeout of each banner: the seconds it is shown before the next is asked for. */
	public volatile int bannerSeconds = 30;
	/** When true, ad requests are answered with nothing. */
	public volatile boolean empty = false;
	/** When false, creatives come without their index.html. */
	public volatile boolean packIndex = true;

	/** Files served at /media/<name>. */
	public final Map<String, byte[]> media = new ConcurrentHashMap<String, byte[]>();
	/** The fields of each upload received, each "name=value", the file's value being its file name. */
	public final List<List<String>> uploads = new CopyOnWriteArrayList<List<String>>();

	private final Map<Integer, String> pages = new ConcurrentHashMap<Integer, String>();
	private int nextAdId = 1000;

	public AdServer() throws Exception {
		super(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/creative/"))
			body = creative(pages.get(id(path)));
		else if (path.startsWith("/media/"))
			body = media.get(path.substring(7));
		else if (path.equals("/upload"))
			body = upload(exchange.getRequestHeaders().getFirst("Content-Type"), read(exchange.getRequestBody()));
		else if (path.startsWith("/page/"))
			body = pages.containsKey(id(path)) ? pages.get(id(path)).getBytes("UTF-8") : null;
		else
			body = answer(read(exchange.getRequestBody()));
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	public String url() {
		return url("/");
	}

	private static int id(String path) {
		return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer))
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** A tag, a one-byte length and the bytes. */
	private static byte[] field(ByteBuffer in) {
		in.get();
		byte[] bytes = new byte[in.get() & 255];
		in.get(bytes);
		return bytes;
	}

	private synchronized byte[] answer(byte[] request) throws IOException {
		if (empty)
			return new byte[0];
		ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
		in.position(2);
		byte message = in.get();
		in.position(in.position() + 12); // os, user, locale, header flag, version, test mode, last ad, display type, platform
		field(in); // user agent
		field(in); // device id
		in.get(); // connection
		String packageName = new String(field(in), "UTF-8");
		field(in); // ip
		in.get();
		int width = in.getShort();
		int height = in.getShort();
		in.position(in.position() + 13); // density, mcc, mnc, cell tag
		int cell = in.get() & 255;
		if (cell != 0)
			cell |= (in.get() & 255) << 8;
		in.position(in.position() + cell);
		for (int i = 0; i < 4; i++)
			field(in); // lc, ac, longitude, latitude
		in.get(); // phone type
		String pid = new String(field(in), "UTF-8");
		in.get(); // sdk version
		field(in); // location
		for (int i = 0; i < 3; i++) { // widths, heights, spaces
			in.get();
			int pairs = in.getInt();
			in.position(in.position() + 8 * pairs);
		}
		in.get();
		int[] spaces = new int[in.getShort()];
		for (int i = 0; i < spaces.length; i++)
			spaces[i] = in.getInt();
		in.position(in.position() + 4); // session
		byte form = message == 0 ? 0 : in.get(in.position() + 1); // after the form tag; a banner request has none
		if (!pid.matches("[0-9a-fA-F]{32}"))
			return new byte[] { WRONG_SDK_PID };

		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (message == 0) {
			int id = newAd(packageName, form, width, height);
			out.write(number(id, 4));
			out.write(now.getBytes("UTF-8"));
			section(out, 'A', url() + "page/" + id + ".html");
			section(out, 'F', "banner " + id);
			// a skipped byte, the web view flag, no images, play mode, no videos, visible, no links
			out.write(new byte[] { 0, 1, 'L', 0, 0, 0, 'S', 0, 0, 'K', 1, 0, 1, 'P', 0, 0 });
			out.write(number(bannerSeconds, 2));
			out.write(new byte[] { 0, 'R', 0, 0, 0 }); // load type, no extra text, state
		} else if (message == 1) {
			int id = newAd(packageName, form, width, height);
			out.write(number(id, 4));
			out.write(now.getBytes("UTF-8"));
			section(out, 'A', url() + "creative/" + id + ".zip");
			section(out, 'F', "full-screen ad " + id);
			out.write(new byte[] { 0, 0, 'L', 0, 0, 0, 'S', 0, 0, 'K', 1, 0, 1, 'P', 0, 0, 0, 0, 0, 'R', 0, 0 });
			section(out, 'E', packageName);
			out.write('D');
			out.write(now.getBytes("UTF-8"));
		} else {
			out.write(now.getBytes("UTF-8"));
			out.write('M');
			out.write(spaces.length);
			for (int i = 0; i < spaces.length; i++) {
				int id = newAd(packageName, form, width, height);
				section(out, 'A', url() + "page/" + id + ".html");
				out.write(number(id, 4));
				out.write(spaces[i]);
				section(out, 'F', "listed ad " + id);
				out.write(new byte[] { 0, 0, 'L', 0, 0, 0, 'S', 0, 0 });
				section(out, 'E', packageName);
				out.write(('D' + now + 'T' + now + now).getBytes("UTF-8"));
				out.write(number((int) (System.currentTimeMillis() / 1000), 4));
			}
		}
		return out.toByteArray();
	}

	private synchronized byte[] upload(String type, byte[] request) throws IOException {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String body = new String(request, "ISO-8859-1");
		List<String> fields = new ArrayList<String>();
		String name = "photo" + uploads.size() + ".jpg";
		for (String part : body.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher field = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
			if (end < 0 || !field.find())
				continue;
			String value = part.substring(end + 4, part.length() - 2);
			fields.add(field.group(1) + "=" + (field.group(3) == null ? value : field.group(3)));
			if (field.group(3) != null)
				media.put(name, value.getBytes("ISO-8859-1"));
		}
		uploads.add(fields);
		return (url() + "media/" + name).getBytes("UTF-8");
	}

	private int newAd(String packageName, byte form, int width, int height) {
		int id = nextAdId++;
		pages.put(id, "<html><body><p>Ad " + id + " for " + packageName + ", form " + form + ", screen " + width + "x"
				+ height + "</p><a href=\"adwo://close\">close</a></body></html>");
		return id;
	}

	private static byte[] number(int value, int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++)
			bytes[i] = (byte) (value >>> (8 * i));
		return bytes;
	}

	/** A tag, a two-byte length and the text. */
	private static void section(ByteArrayOutputStream out, char tag, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		out.write(tag);
		out.write(number(bytes.length, 2));
		out.write(bytes);
	}

	private byte[] creative(String page) throws IOException {
		if (page == null)
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(packIndex ? "index.html" : "ad.html"));
		zip.write(page.getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
