// Stand-in for the BYOD server, which can't be had here: JSON over HTTP/HTTPS on 127.0.0.1, written from what the client's COMessageUtil sends and its COJsonParseUtil reads.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The BYOD server stand-in. Start: {@code ByodServer.start(new File("stubs/data/byod.json"))};
 * the last one started is {@link #current()}. Every reply is computed from the request, the data
 * file and the state below. The client names the user in content.username on every call (it never
 * sends the userkey back; header.hmac is "" in its requests), so calls are checked by user name;
 * a non-empty hmac that is not the user's current userkey is refused like a logged-out user.
 *
 * Status codes, as the client's parsers and callers read them (content.status_code; header.status_code
 * is 0 unless the request itself is malformed): 0 ok; 1 failure shown to the user; 2 user does not
 * exist and 3 user offline (both send the grid back to login); 4 wrong password (user_login);
 * 5/6 start_app reuse/new session; 7 no app server; 8 check_android_vm_status "still starting"
 * (any code but 0-3 keeps the client polling).
 */
public final class ByodServer {

	public static final String SERVLET = "/COfficeClientServlet";
	public static final String VERSION_PATH = "/vpn/COfficeUpdate/COfficeVersion.txt";
	private static final String APK_DIR = "/vpn/COfficeUpdate/";

	/** A Windows app server (RDP), as handed out by start_app / session_ip_list. */
	public record AppServer(String id, String ip, String port, String username, String password, String shell) {}

	/** An Android x86 VM (SPICE), as handed out by start_x86_app (port and password in clear). */
	public record Vm(String id, String ip, String port, String tlsPort, String password, int width, int height,
			int terminalInLan, int screenDirection, boolean encrypt) {}

	public record App(String uuid, String name, int type, String server, String path, String params, String color,
			String iconFile) {}

	/** What a start_app reply handed out. code is 5 (reuse) or 6 (new). */
	public record AppStart(String user, String appUuid, AppServer server, int code, String appPath, String appParams) {}

	/** Told when a user's unread count for an app rises (e.g. so the push stand-in can send a message). */
	public interface UnreadListener {
		void unreadRose(String user, String appUuid, int count);
	}

	private static final class User {
		final String name;
		String password, vm, userkey;
		final List<String> apps = new ArrayList<>();
		final Map<String, Integer> unread = new HashMap<>();
		final Set<String> running = new LinkedHashSet<>();
		int vmReadyAfter, vmPolls;
		boolean vmFailed, loggedIn, loggedOut, failKeepAlive;
		Vm lastVm;
		AppStart lastStart;

		User(String name) {
			this.name = name;
		}
	}

	private static volatile ByodServer current;

	private final File dataDir;
	private final Map<String, AppServer> servers = new LinkedHashMap<>();
	private final Map<String, Vm> vms = new LinkedHashMap<>();
	private final Map<String, App> apps = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<String> requests = new ArrayList<>();
	private final Map<String, String> lastRequest = new HashMap<>();
	private final List<Map<String, String>> statistics = new ArrayList<>();
	private final List<UnreadListener> listeners = new CopyOnWriteArrayList<>();
	private final String listTimestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	private int helloInterval, timeoutCount, vmPollInterval;
	private String messageServerIp, version, apk, storePath;
	private byte[] apkData;
	private int messageServerPort;
	private Vm lastVm;
	private AppStart lastStart;

	private HttpServer http;
	private ServerSocket https;
	private ExecutorService executor;

	private ByodServer(File data) throws Exception {
		dataDir = data.getAbsoluteFile().getParentFile();
		JSONObject root = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		JSONObject s = root.optJSONObject("settings");
		s = s == null ? new JSONObject() : s;
		helloInterval = s.optInt("hello_interval", 30);
		timeoutCount = s.optInt("timeout_count", 3);
		vmPollInterval = s.optInt("refresh_android_vm_status_interval", 3);
		messageServerIp = s.optString("android_message_server_ip", "127.0.0.1");
		version = s.optString("version", "1.0.0");
		apk = s.optString("apk", "ByodClient.apk");
		storePath = s.optString("store_path", "");
		JSONObject o = root.optJSONObject("servers");
		for (String id : keys(o)) {
			JSONObject j = o.getJSONObject(id);
			servers.put(id, new AppServer(id, j.getString("ip"), j.getString("port"), j.getString("username"),
					j.getString("password"), j.optString("shell")));
		}
		o = root.optJSONObject("vms");
		for (String id : keys(o)) {
			JSONObject j = o.getJSONObject(id);
			vms.put(id, new Vm(id, j.getString("ip"), j.getString("port"), j.optString("tls_port"),
					j.getString("password"), j.optInt("width", 720), j.optInt("height", 1280),
					j.optInt("terminal_in_lan", 1), j.optInt("screen_direction"), j.optBoolean("encrypt")));
		}
		JSONArray a = root.getJSONArray("apps");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			apps.put(j.getString("uuid"), new App(j.getString("uuid"), j.getString("name"), j.getInt("type"),
					j.optString("server", null), j.optString("path"), j.optString("params"),
					j.optString("color", "#808080"), j.optString("icon_file", null)));
		}
		a = root.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			User u = new User(j.getString("name"));
			u.password = j.getString("password");
			u.vm = j.optString("vm", null);
			u.vmReadyAfter = j.optInt("vm_ready_after");
			JSONArray ua = j.getJSONArray("apps");
			for (int k = 0; k < ua.length(); k++) {
				u.apps.add(ua.getString(k));
			}
			for (String id : keys(j.optJSONObject("unread"))) {
				u.unread.put(id, j.getJSONObject("unread").getInt(id));
			}
			JSONArray sa = j.optJSONArray("sessions"); // sessions already running on app servers
			for (int k = 0; sa != null && k < sa.length(); k++) {
				u.running.add(sa.getString(k));
			}
			users.put(u.name, u);
		}
	}

	// ---- start / stop ----

	/** Starts on 127.0.0.1, HTTP and HTTPS on ports from stubs.byod.httpPort / stubs.byod.httpsPort (default 0 = any free). */
	public static ByodServer start(File data) throws Exception {
		ByodServer b = new ByodServer(data);
		b.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "byod-stub");
			t.setDaemon(true);
			return t;
		});
		String ks = System.getProperty("stubs.tls.keystore", "target/stub-tls.p12");
		char[] pw = System.getProperty("stubs.tls.password", "changeit").toCharArray();
		if (!new File(ks).isFile()) {
			throw new IllegalStateException("no TLS keystore at " + new File(ks).getAbsolutePath() + "; make it with: keytool"
					+ " -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost"
					+ " -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore " + ks
					+ " -storepass changeit -keypass changeit");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pw);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.byod.httpPort", 0)), 0);
		b.http.createContext("/", b::handle);
		b.http.setExecutor(b.executor);
		b.http.start();
		b.https = tls.getServerSocketFactory().createServerSocket(Integer.getInteger("stubs.byod.httpsPort", 0), 50,
				InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> b.serveTls(b.https), "byod-stub-tls");
		t.setDaemon(true);
		t.start();
		current = b;
		return b;
	}

	public static ByodServer current() {
		return current;
	}

	public void stop() {
		http.stop(0);
		try {
			https.close();
		} catch (IOException e) {
			// already closed
		}
		executor.shutdownNow();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https.getLocalPort();
	}

	/** What to type in the login form's server field: 127.0.0.1:&lt;https port&gt;. */
	public String loginServer() {
		return "127.0.0.1:" + httpsPort();
	}

	public String versionUrl() {
		return "http://127.0.0.1:" + httpPort() + VERSION_PATH;
	}

	public synchronized String apkUrl() {
		return "http://127.0.0.1:" + httpPort() + APK_DIR + apk;
	}

	public String iconUrl(String appUuid) {
		return "http://127.0.0.1:" + httpPort() + "/icons/" + appUuid + ".png";
	}

	// ---- state accessors for tests and the other stand-ins ----

	/** header.code of every JSON request, in order of arrival. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** content of the last request with this header.code, as JSON text (null if none). */
	public synchronized String lastRequest(String code) {
		return lastRequest.get(code);
	}

	public synchronized boolean isLoggedIn(String user) {
		return user(user).loggedIn;
	}

	/** True after user_logout, until the next successful user_login. */
	public synchronized boolean isLoggedOut(String user) {
		return user(user).loggedOut;
	}

	public synchronized String userkey(String user) {
		return user(user).userkey;
	}

	/** The user's current password (modify_password changes it). */
	public synchronized String password(String user) {
		return user(user).password;
	}

	/** Sets the user's password, as an administrator would. */
	public synchronized void setPassword(String user, String password) {
		user(user).password = password;
	}

	/** The VM last handed out to the user by start_x86_app, null before any. */
	public synchronized Vm lastVm(String user) {
		return user(user).lastVm;
	}

	/** The VM last handed out to anyone. */
	public synchronized Vm lastVm() {
		return lastVm;
	}

	/** The user's VM as in the data (handed out or not). */
	public synchronized Vm vmOf(String user) {
		return vms.get(user(user).vm);
	}

	/** The VM at this address as it is now (null if none), for the SPICE stand-in to check a connect against. */
	public synchronized Vm vmAt(String ip, String port) {
		for (Vm v : vms.values()) {
			if (v.ip().equals(ip) && v.port().equals(port)) {
				return v;
			}
		}
		return null;
	}

	/** Gives the VM a new password; a client still holding the old one is refused by the SPICE stand-in. */
	public synchronized void setVmPassword(String vmId, String password) {
		Vm v = vms.get(vmId);
		vms.put(vmId, new Vm(v.id(), v.ip(), v.port(), v.tlsPort(), password, v.width(), v.height(), v.terminalInLan(),
				v.screenDirection(), v.encrypt()));
	}

	public synchronized Map<String, AppServer> appServers() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(servers));
	}

	public synchronized AppServer appServer(String ip, String port) {
		for (AppServer s : servers.values()) {
			if (s.ip().equals(ip) && s.port().equals(port)) {
				return s;
			}
		}
		return null;
	}

	public synchronized App app(String uuid) {
		return apps.get(uuid);
	}

	public synchronized AppStart lastAppStart(String user) {
		return user(user).lastStart;
	}

	public synchronized AppStart lastAppStart() {
		return lastStart;
	}

	public synchronized boolean isSessionRunning(String user, String serverId) {
		return user(user).running.contains(serverId);
	}

	public synchronized void setSessionRunning(String user, String serverId, boolean running) {
		if (running) {
			user(user).running.add(serverId);
		} else {
			user(user).running.remove(serverId);
		}
	}

	/** SPICE statistics received in keep_alive requests: username plus the 11 fields, in order of arrival. */
	public synchronized List<Map<String, String>> statistics() {
		return new ArrayList<>(statistics);
	}

	/** While set, the user's keep_alive requests get HTTP 500 (the client counts them as failures). */
	public synchronized void setKeepAliveFailing(String user, boolean failing) {
		user(user).failKeepAlive = failing;
	}

	/** The VM answers "starting" to this many check_android_vm_status polls, then "ready" (0 = ready now). */
	public synchronized void setVmReadyAfter(String user, int polls) {
		User u = user(user);
		u.vmReadyAfter = polls;
		u.vmPolls = 0;
	}

	public synchronized void setVmFailed(String user, boolean failed) {
		user(user).vmFailed = failed;
	}

	public synchronized boolean isVmReady(String user) {
		User u = user(user);
		return !u.vmFailed && u.vmPolls >= u.vmReadyAfter;
	}

	public synchronized int vmPolls(String user) {
		return user(user).vmPolls;
	}

	public synchronized int unread(String user, String appUuid) {
		return user(user).unread.getOrDefault(appUuid, 0);
	}

	/** Sets an unread count; listeners are told if it rose. */
	public void setUnread(String user, String appUuid, int count) {
		int before;
		synchronized (this) {
			User u = user(user);
			before = u.unread.getOrDefault(appUuid, 0);
			u.unread.put(appUuid, count);
		}
		if (count > before) {
			for (UnreadListener l : listeners) {
				l.unreadRose(user, appUuid, count);
			}
		}
	}

	public void addUnread(String user, String appUuid, int delta) {
		setUnread(user, appUuid, unread(user, appUuid) + delta);
	}

	public void addUnreadListener(UnreadListener l) {
		listeners.add(l);
	}

	public void removeUnreadListener(UnreadListener l) {
		listeners.remove(l);
	}

	public synchronized String version() {
		return version;
	}

	public synchronized void setVersion(String v) {
		version = v;
	}

	/** Serves these bytes as the APK (e.g. a signed package of the client) instead of the placeholder. */
	public synchronized void setApk(byte[] data) {
		apkData = data;
	}

	public synchronized String messageServerIp() {
		return messageServerIp;
	}

	/** The user_login reply's android_message_server_ip (the client keeps only the part before any ':'). */
	public synchronized void setMessageServerIp(String ip) {
		messageServerIp = ip;
	}

	/** If &gt; 0, user_login also carries android_message_server_port (the client's parser does not read it). */
	public synchronized void setMessageServerPort(int port) {
		messageServerPort = port;
	}

	public synchronized void setHelloInterval(int seconds) {
		helloInterval = seconds;
	}

	public synchronized void setTimeoutCount(int count) {
		timeoutCount = count;
	}

	public synchronized void setVmPollInterval(int seconds) {
		vmPollInterval = seconds;
	}

	private User user(String name) {
		User u = users.get(name);
		if (u == null) {
			throw new IllegalArgumentException("no user " + name + " in the data");
		}
		return u;
	}

	// ---- HTTP ----

	private record Response(int status, String type, byte[] body) {
		Response(int status, String text) {
			this(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Response r = respond(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestHeaders().getFirst("Host"),
					ex.getRemoteAddress().getAddress().getHostAddress(), ex.getRequestBody().readAllBytes());
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.status(), r.body().length);
			ex.getResponseBody().write(r.body());
		} finally {
			ex.close();
		}
	}

	/**
	 * The HTTPS side: one request per connection, read by hand, because the client posts to
	 * "//COfficeClientServlet" and HttpsServer resolves that through java.net.URI, which reads
	 * "COfficeClientServlet" as an authority and finds no context for the empty path.
	 */
	private void serveTls(ServerSocket server) {
		while (!server.isClosed()) {
			Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return;
			}
			executor.execute(() -> {
				try (Socket socket = s) {
					socket.setSoTimeout(30000);
					InputStream in = new BufferedInputStream(socket.getInputStream());
					String[] line = readLine(in).split(" ");
					Map<String, String> headers = new HashMap<>();
					for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
						headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
					}
					OutputStream out = socket.getOutputStream();
					if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
						out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					}
					byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
					Response r = respond(line[0], line[1], headers.get("host"), socket.getInetAddress().getHostAddress(), body);
					out.write(("HTTP/1.1 " + r.status() + (r.status() == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type()
							+ "\r\nContent-Length: " + r.body().length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(r.body());
					out.flush();
				} catch (Exception e) {
					// a failed handshake or a broken request: the connection is dropped
				}
			});
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private Response respond(String method, String path, String host, String clientIp, byte[] body) {
		try {
			path = path.replaceFirst("^/+", "/");
			host = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
			if (path.equals(SERVLET)) {
				if (!"POST".equals(method)) {
					return new Response(405, "POST only");
				}
				String reply = answer(new String(body, StandardCharsets.UTF_8), clientIp, host);
				return reply == null ? new Response(500, "keep-alive refused")
						: new Response(200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			}
			if (path.startsWith("/icons/") && path.endsWith(".png")) {
				App app;
				synchronized (this) {
					app = apps.get(path.substring(7, path.length() - 4));
				}
				if (app == null) {
					return new Response(404, "no such icon");
				}
				return new Response(200, "image/png", app.iconFile() != null
						? Files.readAllBytes(new File(dataDir, app.iconFile()).toPath())
						: png(Integer.parseInt(app.color().substring(1), 16), 96));
			}
			synchronized (this) {
				if (path.equals(VERSION_PATH)) {
					return new Response(200, "androidPhone:" + version + ";androidPhoneFile:http://" + host + ":" + httpPort()
							+ APK_DIR + apk + ";");
				}
				if (path.equals(APK_DIR + apk)) {
					return new Response(200, "application/vnd.android.package-archive", apkBytes());
				}
			}
			return new Response(404, "not found");
		} catch (Exception e) {
			e.printStackTrace();
			return new Response(500, String.valueOf(e));
		}
	}

	// ---- the protocol ----

	/** The reply text for one request, or null for "answer HTTP 500". */
	synchronized String answer(String body, String clientIp, String host) throws Exception {
		JSONObject req;
		try {
			req = new JSONObject(body);
		} catch (Exception e) {
			return wrap("", 1, "malformed request", fail(1, "malformed request"));
		}
		JSONObject h = req.optJSONObject("header");
		JSONObject c = req.optJSONObject("content");
		h = h == null ? new JSONObject() : h;
		c = c == null ? new JSONObject() : c;
		String code = h.optString("code");
		requests.add(code);
		lastRequest.put(code, c.toString());
		JSONObject out = dispatch(code, h, c, clientIp, host);
		return out == null ? null : wrap(code, 0, "", out);
	}

	private JSONObject dispatch(String code, JSONObject h, JSONObject c, String clientIp, String host) throws Exception {
		User u = users.get(c.optString("username"));
		switch (code) {
			case "user_login":
				return login(u, c, clientIp);
			case "modify_password":
				if (u == null) {
					return fail(2, "User does not exist");
				}
				if (!u.password.equals(c.optString("old_password"))) {
					return fail(1, "The old password is wrong");
				}
				if (c.optString("new_password").isEmpty()) {
					return fail(1, "The new password is empty");
				}
				u.password = c.getString("new_password");
				return ok();
			case "get_client_ip":
				return ok().put("client_ip", clientIp);
			case "user_logout": case "get_vapp_applist": case "get_x86_applist": case "get_vapp_auth":
			case "check_android_vm_status": case "start_app": case "start_x86_app": case "get_app_message_num":
			case "keep_alive": case "user_upload_info":
				break;
			default:
				return fail(1, "Unknown operation " + code);
		}
		if (u == null) {
			return fail(2, "User does not exist");
		}
		if (code.equals("keep_alive") && u.failKeepAlive) {
			return null;
		}
		String hmac = h.optString("hmac");
		if (!u.loggedIn || (!hmac.isEmpty() && !hmac.equals(u.userkey))) {
			return fail(3, "The user is offline, please log in again");
		}
		switch (code) {
			case "user_logout":
				u.loggedIn = false;
				u.loggedOut = true;
				u.userkey = null;
				return ok();
			case "get_vapp_applist": {
				JSONArray list = new JSONArray();
				for (App app : appsOf(u, 0)) {
					list.put(appJson(app, host));
				}
				JSONArray sessions = new JSONArray(); // the user's sessions still running, for the client to reconnect
				for (String id : u.running) {
					AppServer s = servers.get(id);
					sessions.put(new JSONObject().put("vapp_server_ip", s.ip()).put("vapp_server_port", s.port())
							.put("vapp_server_username", s.username()).put("vapp_server_passwd", s.password())
							.put("vapp_server_shellpath", b64(s.shell())));
				}
				JSONObject out = ok().put("timestamp", listTimestamp).put("store_path", b64(storePath)).put("applist", list);
				return sessions.length() == 0 ? out : out.put("session_ip_list", sessions);
			}
			case "get_x86_applist": {
				JSONArray list = new JSONArray();
				for (App app : appsOf(u, 1)) {
					list.put(appJson(app, host).put("message_num", u.unread.getOrDefault(app.uuid(), 0)));
				}
				return ok().put("timestamp", listTimestamp).put("applist", list);
			}
			case "get_vapp_auth": {
				JSONArray list = new JSONArray();
				Set<String> seen = new LinkedHashSet<>();
				for (App app : appsOf(u, 0)) {
					AppServer s = servers.get(app.server());
					if (s != null && seen.add(s.id())) {
						list.put(new JSONObject().put("vapp_ip", s.ip()).put("vapp_port", s.port())
								.put("vapp_username", s.username()).put("vapp_passwd", s.password())
								.put("vapp_shellpath", b64(s.shell())));
					}
				}
				return ok().put("timestamp", listTimestamp).put("vapplist", list);
			}
			case "check_android_vm_status":
				if (vms.get(u.vm) == null || u.vmFailed) {
					return fail(1, "The Android VM failed to start");
				}
				if (u.vmPolls < u.vmReadyAfter) {
					u.vmPolls++;
					return fail(8, "The Android VM is starting");
				}
				return ok();
			case "start_app":
				return startApp(u, apps.get(c.optString("app_uuid")));
			case "start_x86_app":
				return startX86App(u, apps.get(c.optString("app_uuid")));
			case "get_app_message_num":
				return ok().put("message_notice", notices(u));
			case "keep_alive":
				if (c.has("app_start_time")) {
					Map<String, String> stat = new LinkedHashMap<>();
					stat.put("username", u.name);
					for (String k : new String[] {"app_start_time", "app_end_time", "high_quality_block_cnt",
							"high_quality_max_block_time", "high_quality_serious_block_cnt", "mid_quality_block_cnt",
							"mid_quality_max_block_time", "mid_quality_serious_block_cnt", "low_quality_block_cnt",
							"low_quality_max_block_time", "low_quality_serious_block_cnt"}) {
						stat.put(k, c.optString(k));
					}
					statistics.add(stat);
				}
				return ok().put("message_notice", notices(u));
			default: // user_upload_info
				return ok();
		}
	}

	private JSONObject login(User u, JSONObject c, String clientIp) throws Exception {
		if (u == null) {
			return fail(2, "User does not exist");
		}
		if (!u.password.equals(c.optString("passwd"))) {
			return fail(4, "Wrong user name or password");
		}
		u.loggedIn = true;
		u.loggedOut = false;
		u.userkey = UUID.randomUUID().toString();
		u.vmPolls = 0; // the VM boots again for every login
		JSONObject out = ok().put("userkey", u.userkey)
				.put("res_vapp", appsOf(u, 0).isEmpty() ? 0 : 1)
				.put("res_android_x86", appsOf(u, 1).isEmpty() ? 0 : 1)
				.put("hello_interval", helloInterval).put("http_access_port", httpPort()).put("client_ip", clientIp)
				.put("android_message_server_ip", messageServerIp).put("timeout_count", timeoutCount)
				.put("refresh_android_vm_status_interval", vmPollInterval);
		return messageServerPort > 0 ? out.put("android_message_server_port", messageServerPort) : out;
	}

	/**
	 * start_app. Rule for 5/6: the reply is 5 (reuse) when this user's session on the app's server is
	 * marked running, else 6 (new session) and that session is then marked running. On 5 the client
	 * looks for its live RDP session to the same ip:port and resumes it (opening a new one if it has
	 * none); on 6 it always opens a new session. Sessions stay marked until setSessionRunning(...,
	 * false) (e.g. by the RDP stand-in), also across logout, which is what session_ip_list reports.
	 */
	private JSONObject startApp(User u, App app) throws Exception {
		if (app == null || app.type() != 0 || !u.apps.contains(app.uuid())) {
			return fail(1, "The application is not available to " + u.name);
		}
		AppServer s = servers.get(app.server());
		if (s == null) {
			return fail(7, "No application server is available for " + app.name());
		}
		int code = u.running.contains(s.id()) ? 5 : 6;
		u.running.add(s.id());
		u.unread.put(app.uuid(), 0); // opening the app reads its messages
		lastStart = u.lastStart = new AppStart(u.name, app.uuid(), s, code, app.path(), app.params());
		return fail(code, code == 5 ? "Reuse the running session" : "New session")
				.put("vapp_server_ip", s.ip()).put("vapp_server_port", s.port())
				.put("vapp_server_username", s.username()).put("vapp_server_passwd", s.password())
				.put("vapp_server_shellpath", b64(s.shell())).put("app_path", b64(app.path()))
				.put("app_para", b64(app.params()));
	}

	/** start_x86_app: the user's VM once ready; port and password AES-encrypted ("aes,&lt;base64&gt;") if the data says so. */
	private JSONObject startX86App(User u, App app) throws Exception {
		if (app == null || app.type() != 1 || !u.apps.contains(app.uuid())) {
			return fail(1, "The application is not available to " + u.name);
		}
		Vm vm = vms.get(u.vm);
		if (vm == null) {
			return fail(7, "No Android VM is assigned to " + u.name);
		}
		if (u.vmFailed || u.vmPolls < u.vmReadyAfter) {
			return fail(1, u.vmFailed ? "The Android VM failed to start" : "The Android VM is not ready yet");
		}
		lastVm = u.lastVm = vm;
		u.unread.put(app.uuid(), 0);
		String key = u.name.toLowerCase();
		return ok().put("ip", vm.ip()).put("port", vm.encrypt() ? "aes," + aes(vm.port(), key) : vm.port())
				.put("passwd", vm.encrypt() ? "aes," + aes(vm.password(), key) : vm.password())
				.put("tlsPort", vm.tlsPort()).put("terminal_in_lan", vm.terminalInLan())
				.put("screen_direction", vm.screenDirection());
	}

	private List<App> appsOf(User u, int type) {
		List<App> list = new ArrayList<>();
		for (String id : u.apps) {
			App app = apps.get(id);
			if (app != null && app.type() == type) {
				list.add(app);
			}
		}
		return list;
	}

	private JSONObject appJson(App app, String host) throws Exception {
		return new JSONObject().put("app_name", app.name()).put("app_uuid", app.uuid()).put("app_type", app.type())
				.put("app_icon", b64("http://" + host + ":" + httpPort() + "/icons/" + app.uuid() + ".png"));
	}

	private JSONArray notices(User u) throws Exception {
		JSONArray list = new JSONArray();
		for (String id : u.apps) {
			list.put(new JSONObject().put("app_uuid", id).put("message_num", u.unread.getOrDefault(id, 0)));
		}
		return list;
	}

	private static JSONObject ok() throws Exception {
		return fail(0, "");
	}

	private static JSONObject fail(int status, String msg) throws Exception {
		return new JSONObject().put("status_code", status).put("status_msg", msg);
	}

	private static String wrap(String code, int status, String msg, JSONObject content) throws Exception {
		JSONObject header = new JSONObject().put("code", code).put("version", "1.0").put("status_code", status)
				.put("status_msg", msg);
		return new JSONObject().put("header", header).put("content", content).toString();
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** As the client's AesEncryption expects: AES/ECB/PKCS5Padding, key = UTF-8 bytes zero-padded/cut to 16, Base64 out. */
	static String aes(String plain, String key) throws Exception {
		byte[] k = new byte[16];
		byte[] raw = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(raw, 0, k, 0, Math.min(raw.length, 16));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	private static Iterable<String> keys(JSONObject o) {
		List<String> list = new ArrayList<>();
		if (o != null) {
			o.keys().forEachRemaining(k -> list.add(k));
		}
		return list;
	}

	/** A size x size RGB PNG in the colour with a white 4-pixel border. */
	static byte[] png(int rgb, int size) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) {
					int c = x < 4 || y < 4 || x >= size - 4 || y >= size - 4 ? 0xFFFFFF : rgb;
					z.write(c >> 16);
					z.write(c >> 8);
					z.write(c);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long v = crc.getValue();
		out.write(new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
	}

	/** The APK set by setApk, else a placeholder: a small zip naming the version (unsigned, so the client's signature check refuses it). */
	private synchronized byte[] apkBytes() throws IOException {
		if (apkData != null) {
			return apkData;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("VERSION"));
			zip.write(("BYOD client stand-in APK " + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** Runs alone: args[0] (or -Dstubs.byod.data) is the data file, default stubs/data/byod.json. */
	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 0 ? args[0] : System.getProperty("stubs.byod.data", "stubs/data/byod.json"));
		ByodServer b = start(data);
		Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
		System.out.println("BYOD server stand-in (" + data + ")");
		System.out.println("http port " + b.httpPort());
		System.out.println("https port " + b.httpsPort());
		System.out.println("login server field: " + b.loginServer());
		System.out.println("version file: " + b.versionUrl());
		new CountDownLatch(1).await();
	}
}
