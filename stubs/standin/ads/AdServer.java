/*
 * Stand-in for the ad server: the socket protocol that com.quaberio.mina.Client speaks (frames of a 4-byte
 * big-endian length, a 4-byte command and UTF-8 JSON) on 127.0.0.1:8421, plus HTTP file serving on 127.0.0.1
 * (ad pictures, game downloads, apkupdate/updateapk.xml). Answers are built from the requests and the data
 * folder stubs/data/ad (ads.json, pics/, apkupdate/).
 */
package standin.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {
	public static final int SOCKET_PORT = 8421;
	// commands, as com.quaberio.mina.Command numbers them
	static final int GAME_START = 1001, AD_SHOW = 1002, AD_CLICK = 1003, MORE_GAME = 1006, GAME_DOWNLOAD = 1007;

	private final File dataDir = new File("stubs/data/ad");
	private final JSONObject data;
	private final int askedHttpPort;
	private HttpServer http;
	private ServerSocket server;
	private final List<Socket> sockets = new ArrayList<Socket>();
	private final Map<Integer, Integer> shows = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> clicks = new HashMap<Integer, Integer>();
	private final Map<String, Integer> downloads = new HashMap<String, Integer>();
	private volatile String lastStart;

	public AdServer(int httpPort) throws Exception {
		askedHttpPort = httpPort;
		data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "ads.json").toPath()),
				StandardCharsets.UTF_8));
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", askedHttpPort), 0);
		http.createContext("/", this::serveFile);
		http.start();
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", SOCKET_PORT));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					synchronized (sockets) {
						sockets.add(s);
					}
					Thread t = new Thread(() -> serve(s), "ad-conn");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "ad-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (sockets) {
			for (Socket s : sockets) {
				try {
					s.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
		http.stop(0);
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	/** Base of the URLs this server hands out, ending in "/". */
	public String base() {
		return "http://127.0.0.1:" + getHttpPort() + "/";
	}

	public synchronized int getShowCount(int pictureId) {
		return shows.getOrDefault(pictureId, 0);
	}

	public synchronized int getClickCount(int pictureId) {
		return clicks.getOrDefault(pictureId, 0);
	}

	public synchronized int getDownloadCount(String gameName) {
		return downloads.getOrDefault(gameName, 0);
	}

	/** The JSON of the last GAME_START received (the game's start info). */
	public String getLastStart() {
		return lastStart;
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				int length = in.readInt();
				byte[] frame = new byte[length];
				in.readFully(frame);
				int command = ((frame[0] & 0xff) << 24) | ((frame[1] & 0xff) << 16) | ((frame[2] & 0xff) << 8)
						| (frame[3] & 0xff);
				String content = new String(frame, 4, length - 4, StandardCharsets.UTF_8);
				String answer = handle(command, content);
				if (answer != null) {
					int answerCommand = command == GAME_DOWNLOAD ? MORE_GAME : command;
					byte[] body = answer.getBytes(StandardCharsets.UTF_8);
					synchronized (out) {
						out.writeInt(body.length + 4);
						out.writeInt(answerCommand);
						out.write(body);
						out.flush();
					}
				}
			}
		} catch (Exception e) {
			// connection closed
		}
	}

	/** Counts reports and returns the JSON answer, or null for commands that get none. */
	private String handle(int command, String content) throws Exception {
		JSONObject req = content.isEmpty() ? new JSONObject() : new JSONObject(content);
		switch (command) {
		case GAME_START:
			lastStart = content;
			return pictureList().toString();
		case AD_SHOW:
			count(shows, req.getInt("pictureId"));
			return null;
		case AD_CLICK:
			count(clicks, req.getInt("pictureId"));
			return null;
		case GAME_DOWNLOAD:
			// the client reads one answer after its report: the list with the new count
			count(downloads, req.getString("gameName"));
			return gameList().toString();
		case MORE_GAME:
			return gameList().toString();
		default:
			return null;
		}
	}

	private synchronized <K> void count(Map<K, Integer> counts, K key) {
		counts.merge(key, 1, Integer::sum);
	}

	private JSONObject pictureList() throws Exception {
		JSONArray pics = data.getJSONArray("piclist");
		JSONArray list = new JSONArray();
		for (int i = 0; i < pics.length(); i++) {
			JSONObject p = pics.getJSONObject(i);
			list.put(new JSONObject().put("id", p.getInt("id")).put("pictureName", p.getString("pictureName"))
					.put("downlandUrl", base() + p.getString("file")).put("jumpUrl", base() + p.getString("jump"))
					.put("showTime", p.getInt("showTime")).put("showNextPic", p.getInt("showNextPic")));
		}
		return new JSONObject().put("piclist", list);
	}

	private JSONObject gameList() throws Exception {
		JSONArray games = data.getJSONArray("games");
		JSONArray list = new JSONArray();
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			String name = g.getString("gameName");
			list.put(new JSONObject().put("gameName", name).put("downnum", getDownloadCount(name))
					.put("gameVersion", g.getString("gameVersion")).put("downurl", base() + g.getString("file"))
					.put("iconurl", base() + g.getString("icon")));
		}
		return new JSONObject().put("gameNum", list.length()).put("MGame", list);
	}

	private void serveFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File f = new File(dataDir, path);
		if (!f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
				: path.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
