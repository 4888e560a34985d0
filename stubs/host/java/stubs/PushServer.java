// Stand-in for the push message server, which can't be had here: lines over TCP on 127.0.0.1, written from what the client's NotificationServicePush sends and reads.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push message server stand-in. Start: {@code PushServer.start()} after the BYOD stand-in, on
 * the port from stubs.push.port (default 0 = any free). Lines in UTF-8: the client sends
 * "LOGIN\t&lt;user&gt;\t&lt;password&gt;\t&lt;hardware&gt;"; a login whose password is not the BYOD
 * stand-in user's is closed at once; a logged-in user gets "MSG\t&lt;text&gt;" for each message, sent
 * when a test calls {@link #send} or when the BYOD stand-in tells that the user's unread count rose.
 */
public final class PushServer implements ByodServer.UnreadListener {

	private final ByodServer byod = ByodServer.current();
	private final Map<String, Socket> clients = new ConcurrentHashMap<>();
	private ServerSocket server;

	public static PushServer start() throws IOException {
		PushServer p = new PushServer();
		p.server = new ServerSocket(Integer.getInteger("stubs.push.port", 0), 50, InetAddress.getByName("127.0.0.1"));
		p.byod.addUnreadListener(p);
		Thread t = new Thread(p::accept, "push-stub");
		t.setDaemon(true);
		t.start();
		return p;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		byod.removeUnreadListener(this);
		try {
			server.close();
			for (Socket s : clients.values()) {
				s.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	/** True while a client that logged in as the user is connected. */
	public boolean isLoggedIn(String user) {
		return clients.containsKey(user);
	}

	/** Sends a message to the user's client; false if the user is not logged in. */
	public boolean send(String user, String text) {
		Socket s = clients.get(user);
		if (s == null) {
			return false;
		}
		try {
			synchronized (s) {
				s.getOutputStream().write(("MSG\t" + text + "\n").getBytes(StandardCharsets.UTF_8));
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void unreadRose(String user, String appUuid, int count) {
		ByodServer.App app = byod.app(appUuid);
		send(user, (app == null ? appUuid : app.name()) + ": " + count + " unread");
	}

	private void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "push-stub-client");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// stopped
		}
	}

	private void serve(Socket s) {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String[] login = String.valueOf(in.readLine()).split("\t", -1);
			if (login.length != 4 || !login[0].equals("LOGIN") || !login[2].equals(password(login[1]))) {
				return;
			}
			clients.put(login[1], s);
			try {
				while (in.readLine() != null) {
					// the client sends nothing after its login; this waits for it to close
				}
			} finally {
				clients.remove(login[1], s);
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private String password(String user) {
		try {
			return byod.password(user);
		} catch (IllegalArgumentException e) {
			return null; // no such user
		}
	}
}
