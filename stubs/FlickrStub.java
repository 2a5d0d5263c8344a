/*
 * Stand-in for Flickr, for machines that can't reach it. Not part of the program: it answers as the
 * HTTP proxy that the program is pointed at (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT).
 * - www.flickr.com/services/rest/: flickr.people.getInfo and flickr.people.getPublicPhotos, in the
 *   XML that flickrj 1.1 parses, from the data file stubs/commons.txt;
 * - farmN.static.flickr.com: each photo's square (_s.jpg, 75x75), its medium image (.jpg, 500 on
 *   the long side) and each user's buddy icon (48x48), drawn on request from the record.
 * Run from the project's root: java stubs/FlickrStub.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class FlickrStub {

	static class User {
		String nsid, name;
		int farm, server;
		List<Photo> photos = new ArrayList<>();
	}

	static class Photo {
		String id, secret, title;
		User owner;
	}

	static Map<String, User> users = new LinkedHashMap<>();
	static Map<String, Photo> photos = new HashMap<>();
	static final Pattern IMAGE = Pattern.compile("/(\\d+)/(\\d+)_([0-9a-f]+)(_s)?\\.jpg");
	static final Pattern ICON = Pattern.compile("/(\\d+)/buddyicons/(.+)\\.jpg");

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		User u = null;
		for (String line : Files.readAllLines(Paths.get("stubs", "commons.txt"))) {
			if (line.isBlank() || line.startsWith("#")) continue;
			if (line.startsWith("user ")) {
				String[] f = line.substring(5).split("\\|", 4);
				u = new User();
				u.nsid = f[0];
				u.farm = Integer.parseInt(f[1]);
				u.server = Integer.parseInt(f[2]);
				u.name = f[3];
				users.put(u.nsid, u);
				continue;
			}
			Photo p = new Photo();
			p.owner = u;
			p.title = line.trim();
			p.id = String.valueOf(2100000000L + users.size() * 1000L + u.photos.size());
			p.secret = String.format("%010x", (p.id + p.title).hashCode() & 0xffffffffL);
			u.photos.add(p);
			photos.put(p.id, p);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 50);
		server.createContext("/", FlickrStub::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("Flickr stand-in on port " + args[0] + ": " + users.size() + " users, " + photos.size() + " photos");
	}

	static void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() == null ? "" : uri.getHost(), path = uri.getPath();
			if (path.equals("/services/rest/") && host.equals("www.flickr.com")) {
				send(ex, 200, "text/xml; charset=utf-8", rest(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] jpeg = host.matches("farm\\d+\\.static\\.flickr\\.com") ? image(host, path) : null;
			if (jpeg == null) send(ex, 404, "text/plain", "not found".getBytes());
			else send(ex, 200, "image/jpeg", jpeg);
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static String rest(Map<String, String> q) {
		String method = q.getOrDefault("method", "");
		// This stub accepts any non-empty api_key, unlike Flickr, which rejects a key it does not
		// know with error 100.
		if (q.getOrDefault("api_key", "").isEmpty()) return fail(100, "Invalid API Key (Key not found)");
		// Only these two methods answer in this stub; any other method Flickr offers gets error
		// 112 here.
		if (!method.equals("flickr.people.getInfo") && !method.equals("flickr.people.getPublicPhotos"))
			return fail(112, "Method \"" + method + "\" not found");
		User u = users.get(q.get("user_id"));
		if (u == null) return fail(1, "User not found");
		// getInfo here gives the one stored name as both username and realname, with fixed ispro
		// and isadmin values, where Flickr reports each account's own.
		if (method.equals("flickr.people.getInfo"))
			return "<rsp stat=\"ok\"><person nsid=\"" + esc(u.nsid) + "\" isadmin=\"0\" ispro=\"1\" iconserver=\"" + u.server
				+ "\" iconfarm=\"" + u.farm + "\"><username>" + esc(u.name) + "</username><realname>" + esc(u.name)
				+ "</realname><photos><count>" + u.photos.size() + "</count></photos></person></rsp>";
		int perPage = Math.min(500, Math.max(1, Integer.parseInt(q.getOrDefault("per_page", "100"))));
		int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
		int total = u.photos.size(), pages = (total + perPage - 1) / perPage;
		StringBuilder s = new StringBuilder("<rsp stat=\"ok\"><photos page=\"" + page + "\" pages=\"" + pages
			+ "\" perpage=\"" + perPage + "\" total=\"" + total + "\">");
		for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) {
			Photo p = u.photos.get(i);
			s.append("<photo id=\"" + p.id + "\" owner=\"" + esc(u.nsid) + "\" secret=\"" + p.secret + "\" server=\""
				+ u.server + "\" farm=\"" + u.farm + "\" title=\"" + esc(p.title) + "\" ispublic=\"1\" isfriend=\"0\" isfamily=\"0\"/>");
		}
		return s.append("</photos></rsp>").toString();
	}

	static String fail(int code, String msg) {
		return "<rsp stat=\"fail\"><err code=\"" + code + "\" msg=\"" + esc(msg) + "\"/></rsp>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The JPEG that a static URL names, or null where it names no record. */
	static byte[] image(String host, String path) throws Exception {
		int farm = Integer.parseInt(host.substring(4, host.indexOf('.')));
		Matcher m = ICON.matcher(path);
		if (m.matches()) {
			User u = users.get(m.group(2));
			if (u == null || u.farm != farm || u.server != Integer.parseInt(m.group(1))) return null;
			return draw(48, 48, u.nsid, u.name);
		}
		m = IMAGE.matcher(path);
		if (!m.matches()) return null;
		Photo p = photos.get(m.group(2));
		if (p == null || !p.secret.equals(m.group(3)) || p.owner.farm != farm || p.owner.server != Integer.parseInt(m.group(1))) return null;
		// The medium image is always 500 by 375 in this stub, whereas Flickr scales the photo
		// itself so that its long side is 500. Squares are 75 by 75 on both.
		return m.group(4) != null ? draw(75, 75, p.id, p.title) : draw(500, 375, p.id, p.title);
	}

	/** A picture in a colour taken from key, with text written across its lower part. */
	static byte[] draw(int w, int h, String key, String text) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(((key.hashCode() * 0x9E3779B1) >>> 16) / 65536f, 0.55f, 0.85f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.white);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(9, h / 20)));
		int line = g.getFontMetrics().getHeight(), y = h - 4 - 2 * line;
		String rest = text;
		while (!rest.isEmpty() && y + line <= h) {
			int n = rest.length();
			while (n > 1 && g.getFontMetrics().stringWidth(rest.substring(0, n)) > w - 8) n--;
			g.drawString(rest.substring(0, n), 4, y += line);
			rest = rest.substring(n).trim();
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}
}
