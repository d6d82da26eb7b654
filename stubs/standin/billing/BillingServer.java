// Stand-in for the billing server: HTTP on 127.0.0.1 that answers Control's requests (points of a
// game, cumulative amounts, result and show reports, leaderboard) and Upomp's UnionPay order
// request. Points come from the data folder stubs/data/billing/<gameid>.json; everything reported
// is kept in memory and every answer is computed from it.
package standin.billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingServer {
	private static final String[] BOARDS = { "one", "two", "three" };

	private final HttpServer server;
	/** gameid -> its data file (merchantId, points). */
	private final Map<String, JSONObject> games = new HashMap<String, JSONObject>();
	/** Every accepted report, per kind (cumulative, result, countshow), in arrival order. */
	private final Map<String, List<Map<String, String>>> reports = new HashMap<String, List<Map<String, String>>>();
	/** Leaderboard: game -> user -> his last upload (board values, isvip, level). */
	private final Map<String, Map<String, Map<String, String>>> tops = new HashMap<String, Map<String, Map<String, String>>>();
	private int orderSeq = 0;

	public BillingServer(int port) throws Exception {
		File[] files = new File("stubs/data/billing").listFiles();
		for (File f : files) {
			if (f.getName().endsWith(".json")) {
				String name = f.getName();
				games.put(name.substring(0, name.length() - 5), new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String body;
		try {
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			synchronized (this) {
				switch (ex.getRequestURI().getPath()) {
				case "/billing": body = billing(q); break;
				case "/cumulative": body = cumulative(q); break;
				case "/result": body = report("result", q, "gameid", "orderid", "result").toString(); break;
				case "/countshow": body = report("countshow", q, "gameid", "type").toString(); break;
				case "/puttop": body = putTop(q); break;
				case "/gettop": body = getTop(q); break;
				case "/upomp": body = upomp(new JSONObject(read(ex.getRequestBody()))); break;
				default: body = null;
				}
			}
			if (body == null) {
				code = 404;
				body = "{\"status\":0}";
			}
		} catch (Exception e) {
			code = 400;
			body = "{\"status\":0,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String billing(Map<String, String> q) throws Exception {
		JSONObject game = games.get(q.get("gameid"));
		if (game == null) {
			return "{\"status\":0}";
		}
		return new JSONObject().put("status", 1).put("points", game.getJSONArray("points")).toString();
	}

	/** Records a report when it has the needed fields; status 1 = recorded. */
	private JSONObject report(String kind, Map<String, String> q, String... needed) throws Exception {
		for (String key : needed) {
			if (q.get(key) == null || q.get(key).length() == 0) {
				return new JSONObject().put("status", 0);
			}
		}
		if (!reports.containsKey(kind)) {
			reports.put(kind, new ArrayList<Map<String, String>>());
		}
		reports.get(kind).add(q);
		return new JSONObject().put("status", 1).put("count", reports.get(kind).size());
	}

	/** Adds the payment and answers the imei's total over all its reported payments. */
	private String cumulative(Map<String, String> q) throws Exception {
		new BigDecimal(q.get("price"));
		JSONObject answer = report("cumulative", q, "imei", "orderid", "price");
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, String> r : reports.get("cumulative")) {
			if (r.get("imei").equals(q.get("imei"))) {
				total = total.add(new BigDecimal(r.get("price")));
			}
		}
		return answer.put("total", total.toPlainString()).toString();
	}

	private String putTop(Map<String, String> q) throws Exception {
		String gameId = q.get("gameid");
		String user = q.get("username");
		if (gameId == null || user == null || q.get("one") == null) {
			return "{\"status\":0}";
		}
		for (String board : BOARDS) {
			if (q.get(board) != null) {
				Long.parseLong(q.get(board));
			}
		}
		if (!tops.containsKey(gameId)) {
			tops.put(gameId, new LinkedHashMap<String, Map<String, String>>());
		}
		tops.get(gameId).put(user, q);
		return "{\"status\":1}";
	}

	/** Each board with uploads, highest value first, with the asking user's rank (-1 if absent). */
	private String getTop(Map<String, String> q) throws Exception {
		Map<String, Map<String, String>> users = tops.get(q.get("gameid"));
		String self = q.get("username");
		JSONObject answer = new JSONObject().put("status", 1);
		if (users == null) {
			return answer.put("online", 0).put("isvip", 0).toString();
		}
		answer.put("online", users.size());
		answer.put("isvip", users.containsKey(self) ? Integer.parseInt(users.get(self).get("isvip")) : 0);
		for (final String board : BOARDS) {
			List<Map<String, String>> ranked = new ArrayList<Map<String, String>>();
			for (Map<String, String> u : users.values()) {
				if (u.get(board) != null) {
					ranked.add(u);
				}
			}
			if (ranked.isEmpty()) {
				continue;
			}
			ranked.sort((a, b) -> Long.compare(Long.parseLong(b.get(board)), Long.parseLong(a.get(board))));
			JSONArray list = new JSONArray();
			int selfNum = -1;
			long selfContent = 0;
			for (int i = 0; i < ranked.size(); i++) {
				Map<String, String> u = ranked.get(i);
				list.put(new JSONObject().put("number", i + 1).put("name", u.get("username"))
						.put("content", Long.parseLong(u.get(board))).put("isvip", Integer.parseInt(u.get("isvip"))));
				if (u.get("username").equals(self)) {
					selfNum = i + 1;
					selfContent = Long.parseLong(u.get(board));
				}
			}
			answer.put(board, new JSONObject().put("list", list).put("selfnum", selfNum).put("selfcontent", selfContent));
		}
		return answer.toString();
	}

	/** UnionPay order for {gameid, point, imei}: the order XML, URL-encoded; null (404) for an unknown point. */
	private String upomp(JSONObject order) throws Exception {
		JSONObject game = games.get(order.getString("gameid"));
		JSONArray points = game == null ? new JSONArray() : game.getJSONArray("points");
		for (int i = 0; i < points.length(); i++) {
			JSONObject p = points.getJSONObject(i);
			if (p.getString("pointId").equals(order.getString("point"))) {
				String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				long fen = new BigDecimal(p.getString("price")).movePointRight(2).longValueExact();
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\" version=\"1.0.0\">"
						+ "<merchantId>" + game.getString("merchantId") + "</merchantId>"
						+ "<merchantOrderId>" + time + String.format("%04d", ++orderSeq) + "</merchantOrderId>"
						+ "<merchantOrderTime>" + time + "</merchantOrderTime>"
						+ "<merchantOrderAmt>" + fen + "</merchantOrderAmt>"
						+ "<merchantOrderDesc>" + p.getString("subject") + "</merchantOrderDesc>"
						+ "<userId>" + order.optString("imei") + "</userId></upomp>";
				return URLEncoder.encode(xml, "UTF-8");
			}
		}
		return null;
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
