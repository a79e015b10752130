package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN, not the real thing: a plain stand-in for the Wi-Fi kettle and for the maker's cloud
 * server, written from the app's side of the protocol so that the app can run on this machine.
 * Everything listens on 127.0.0.1 only.
 *
 * Kettle: UDP 5000 answers discovery probes and the AT+WSSSID / AT+WSKEY / AT+RELD setup lines;
 * TCP 9999 checks the password, then keeps the state that the app's frames set, heats water step
 * by step and reports its status by itself. Cloud: HTTP on the given port answers queryVersion,
 * test (registration) and queryDeviceStatus (this kettle's own state).
 *
 * Run: java stubs/KettleStandIn.java [name] [mac, 12 hex digits] [password] [http port]
 * Console: "fault N" reports fault code N, "away" and "back" take the kettle off and on the
 * network, "water N" sets the water temperature, "quit" ends it.
 */
public class KettleStandIn {
	public static final String DEFAULT_NAME = "WT-ikettle";
	public static final String DEFAULT_PASSWORD = "0000";
	private static final int TICK_MS = 250;
	private static final int STEP = 5;

	/** What the kettle and the cloud received, one line each ("A2 02 ...", "AT+PSW=1234", "queryVersion type=..."). */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	public volatile String name = DEFAULT_NAME, password = DEFAULT_PASSWORD, ssid = "", key = "";
	private final String defaultName, defaultPassword;
	private final byte[] mac;
	private final Set<String> phones = new HashSet<String>();
	private DatagramSocket udp;
	private ServerSocket tcp;
	private HttpServer http;
	private Socket client;
	private volatile boolean present = true;

	// The water and the program the app set; status 0 free, 1 heating, 2 keeping warm, 3 timer set.
	private int status, water = 25, modeType, modeNumber, temper, keepwarmTemper, keepwarmTime,
			purifyTime, timingWeek, timingTime;
	private final int[] timingMode = new int[8];
	private boolean timingCycle;
	private long clockOffsetMs;

	public KettleStandIn(String name, String macHex, String password) {
		this.name = defaultName = name;
		this.password = defaultPassword = password;
		mac = new byte[6];
		for (int i = 0; i < 6; i++) {
			mac[i] = (byte) Integer.parseInt(macHex.substring(i * 2, i * 2 + 2), 16);
		}
	}

	public static void main(String[] args) throws Exception {
		KettleStandIn kettle = new KettleStandIn(arg(args, 0, DEFAULT_NAME), arg(args, 1, "ACCF23000001"),
				arg(args, 2, DEFAULT_PASSWORD));
		kettle.start(Integer.parseInt(arg(args, 3, "8080")));
		System.out.println("kettle on udp 5000 / tcp 9999, cloud on http " + kettle.http.getAddress().getPort());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null && !line.equals("quit");) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("fault")) {
				kettle.fault(Integer.parseInt(w[1]));
			} else if (w[0].equals("water")) {
				kettle.water(Integer.parseInt(w[1]));
			} else if (w[0].equals("away") || w[0].equals("back")) {
				kettle.present(w[0].equals("back"));
			}
		}
		System.exit(0);
	}

	private static String arg(String[] args, int i, String def) {
		return args.length > i ? args[i] : def;
	}

	/** Starts the kettle and the cloud; an httpPort of 0 takes a free port. */
	public void start(int httpPort) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(new InetSocketAddress(loopback, 5000));
		thread(this::udpLoop);
		present(true);
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", this::cloud);
		http.start();
		thread(this::tickLoop);
	}

	/** The base of the cloud's action URLs, such as http://127.0.0.1:8080/WTAcmeKettle/phone/. */
	public String serverAction() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/WTAcmeKettle/phone/";
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "kettle-stand-in");
		t.setDaemon(true);
		t.start();
	}

	/** Back to a new kettle on the network: default name and password, cold water, no link. */
	public synchronized void reset() {
		present(true);
		dropClient();
		name = defaultName;
		password = defaultPassword;
		ssid = key = "";
		status = modeType = modeNumber = temper = keepwarmTemper = keepwarmTime = purifyTime = 0;
		water = 25;
		received.clear();
		phones.clear();
	}

	public synchronized void water(int temperature) {
		water = temperature;
	}

	/** Reports a fault code to the app (frame E1 code). */
	public void fault(int code) {
		send(new int[] { 0xE1, code });
	}

	/** Off the network: the link drops and nothing answers; back on: it answers again. */
	public synchronized void present(boolean on) {
		present = on;
		try {
			if (on && tcp == null) {
				tcp = new ServerSocket();
				tcp.setReuseAddress(true);
				tcp.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 9999));
				final ServerSocket server = tcp;
				thread(() -> acceptLoop(server));
			} else if (!on && tcp != null) {
				tcp.close();
				tcp = null;
				dropClient();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized void dropClient() {
		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {
				// already gone
			}
			client = null;
		}
	}

	// ---- UDP: discovery and Wi-Fi setup ----

	private void udpLoop() {
		byte[] buffer = new byte[256];
		while (true) {
			DatagramPacket in = new DatagramPacket(buffer, buffer.length);
			try {
				udp.receive(in);
				if (!present) {
					continue;
				}
				String line = new String(buffer, 0, in.getLength(), StandardCharsets.UTF_8).trim();
				byte[] answer;
				if (line.startsWith("AT+")) {
					received.add(line);
					if (line.startsWith("AT+WSSSID=")) {
						ssid = line.substring(10);
					} else if (line.startsWith("AT+WSKEY=")) {
						key = line.substring(9);
					} else if (line.equals("AT+RELD")) {
						name = defaultName;
						password = defaultPassword;
					}
					answer = "+ok\r\n".getBytes(StandardCharsets.UTF_8);
				} else {
					answer = discoveryAnswer();
				}
				udp.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Bytes 0-5 the MAC, 6-11 the MAC XOR A5 B6 C7 D8 E9 FA, 16-18 the type 12 03 01, then the name. */
	private byte[] discoveryAnswer() {
		byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
		byte[] answer = new byte[19 + nameBytes.length];
		int[] mask = { 0xA5, 0xB6, 0xC7, 0xD8, 0xE9, 0xFA };
		for (int i = 0; i < 6; i++) {
			answer[i] = mac[i];
			answer[6 + i] = (byte) (mac[i] ^ mask[i]);
		}
		answer[16] = 0x12;
		answer[17] = 0x03;
		answer[18] = 0x01;
		System.arraycopy(nameBytes, 0, answer, 19, nameBytes.length);
		return answer;
	}

	// ---- TCP: password, then frames ----

	private void acceptLoop(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				synchronized (this) {
					dropClient();
					client = s;
				}
				thread(() -> serve(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		boolean authenticated = false;
		byte[] buffer = new byte[512];
		try {
			InputStream in = s.getInputStream();
			for (int n; (n = in.read(buffer)) > 0;) {
				String text = new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
				if (!authenticated) {
					authenticated = text.equals(password);
					write(s, frame(new int[] { 0xDD, authenticated ? 1 : 0 }));
				} else if ((buffer[0] & 0xff) == 0xFA && (buffer[1] & 0xff) == 0xFF && (buffer[2] & 0xff) == 0xFD) {
					name = new String(buffer, 6, n - 6, StandardCharsets.UTF_8);
					received.add("rename " + name);
				} else if (text.startsWith("AT+PSW=")) {
					password = text.substring(7).trim();
					received.add(text.trim());
				} else {
					for (int i = 0; i < n; i++) {
						if (buffer[i] == 0x7E) {
							int end = i + 1;
							while (end < n && buffer[end] != 0x7A) {
								end++;
							}
							int[] payload = unframe(buffer, i + 1, end);
							if (payload != null) {
								command(payload);
							}
							i = end;
						}
					}
				}
			}
		} catch (IOException e) {
			// the app closed the link
		}
		synchronized (this) {
			if (client == s) {
				dropClient();
			}
		}
	}

	private static void write(Socket s, byte[] bytes) {
		try {
			OutputStream out = s.getOutputStream();
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			// the app closed the link
		}
	}

	/** Sends a payload to the linked app, if there is one. */
	private synchronized void send(int[] payload) {
		if (client != null) {
			write(client, frame(payload));
		}
	}

	// Frames: 7E, then (length, payload, sum) escaped, XORed with E9 and escaped again, then 7A.
	// The escape of 70, 7A and 7E is 70 followed by the low four bits.
	static byte[] frame(int[] payload) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int sum = 0;
		body.write(payload.length >> 8);
		body.write(payload.length);
		for (int b : payload) {
			body.write(b);
			sum += b & 0xff;
		}
		body.write(sum >> 8);
		body.write(sum);
		byte[] once = escape(body.toByteArray());
		for (int i = 0; i < once.length; i++) {
			once[i] ^= (byte) 0xE9;
		}
		byte[] twice = escape(once);
		byte[] out = new byte[twice.length + 2];
		out[0] = 0x7E;
		System.arraycopy(twice, 0, out, 1, twice.length);
		out[out.length - 1] = 0x7A;
		return out;
	}

	/** The payload between a frame's 7E and 7A, or null when its length or sum is wrong. */
	static int[] unframe(byte[] bytes, int from, int to) {
		byte[] once = unescape(bytes, from, to);
		for (int i = 0; i < once.length; i++) {
			once[i] ^= (byte) 0xE9;
		}
		byte[] body = unescape(once, 0, once.length);
		if (body.length < 4) {
			return null;
		}
		int length = (body[0] & 0xff) << 8 | body[1] & 0xff;
		if (body.length != length + 4) {
			return null;
		}
		int[] payload = new int[length];
		int sum = 0;
		for (int i = 0; i < length; i++) {
			payload[i] = body[2 + i] & 0xff;
			sum += payload[i];
		}
		return sum == ((body[length + 2] & 0xff) << 8 | body[length + 3] & 0xff) ? payload : null;
	}

	private static byte[] escape(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte b : in) {
			if (b == 0x70 || b == 0x7A || b == 0x7E) {
				out.write(0x70);
				out.write(b & 0x0F);
			} else {
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	private static byte[] unescape(byte[] in, int from, int to) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from; i < to; i++) {
			out.write(in[i] == 0x70 && i + 1 < to ? 0x70 + in[++i] : in[i]);
		}
		return out.toByteArray();
	}

	// ---- the kettle's commands ----

	private synchronized void command(int[] p) {
		StringBuilder line = new StringBuilder();
		for (int b : p) {
			line.append(String.format("%02X ", b));
		}
		received.add(line.toString().trim());
		int head = p[0] << 8 | (p.length > 1 ? p[1] : 0);
		if (p[0] == 0xA6 && p.length >= 8) {
			// The app's clock: the kettle counts its timer against it.
			int appSeconds = p[5] * 3600 + p[6] * 60 + p[7];
			clockOffsetMs = appSeconds * 1000L - LocalTime.now().toSecondOfDay() * 1000L;
		} else if (head == 0x9200) {
			send(statusFrame());
		} else if (head == 0x9203) {
			send(new int[] { 0xB2, 0x03, 0x01, status == 3 ? 1 | (timingCycle ? 2 : 0) : 0, timingWeek,
					timingTime / 60, timingTime % 60, timingMode[0], timingMode[1] });
		} else if (head == 0x910A) {
			send(new int[] { 0xB1, 0x0A, water });
		} else if (p[0] == 0xA1 && p.length >= 3) {
			if (p[1] == 0x01 && p[2] == 0 || p[1] == 0x08) {
				status = 0;
			} else if (p[1] == 0x07) {
				purifyTime = p[2];
			}
			send(new int[] { 0xB1, p[1], p[2] });
			send(statusFrame());
		} else if (head == 0xA202 && p.length >= 10) {
			startMode(p[2], p[3], p[5], p[6], p[7], p[8] * 60 + p[9]);
			send(new int[] { 0xB2, 0x02, p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9] });
		} else if (head == 0xA203 && p.length >= 15) {
			if ((p[3] & 1) == 1) {
				timingCycle = (p[3] & 2) == 2;
				timingWeek = p[4];
				timingTime = p[5] * 60 + p[6];
				for (int i = 0; i < 8; i++) {
					timingMode[i] = p[7 + i];
				}
				status = 3;
				send(new int[] { 0xB0, 0xA2, 0x03 });
			} else if (status == 3) {
				status = 0;
			}
			send(statusFrame());
		} else if (head == 0xA204 && p.length >= 5) {
			keepwarmTemper = p[2];
			keepwarmTime = p[3] * 60 + p[4];
			if (status == 2 && keepwarmTime == 0) {
				status = 0;
			}
			send(new int[] { 0xB2, 0x04, p[2], p[3], p[4] });
			send(statusFrame());
		}
	}

	private void startMode(int type, int number, int target, int kwTemper, int purify, int kwTime) {
		modeType = type;
		modeNumber = number;
		temper = target;
		keepwarmTemper = kwTemper;
		purifyTime = purify;
		keepwarmTime = kwTime;
		status = 1;
	}

	/** Minutes from the app's clock now until the timer, counted into the next day when past. */
	private int countdown() {
		int now = (int) ((LocalTime.now().toSecondOfDay() * 1000L + clockOffsetMs) / 60000);
		return ((timingTime - now) % 1440 + 1440) % 1440;
	}

	/** B2 00: on/purify/timer/keep-warm/timer bits, mode, temperatures, keep-warm time, water, purify, countdown. */
	private int[] statusFrame() {
		int working = status == 1 || status == 2 ? 1 : 0;
		int bits = working | (purifyTime > 0 ? 8 : 0) | (status == 3 ? 16 | 64 : 0) | (status == 2 ? 32 : 0);
		int countdown = status == 3 ? countdown() : 0;
		return new int[] { 0xB2, 0x00, bits, modeType, modeNumber, temper, keepwarmTemper, keepwarmTime / 60,
				keepwarmTime % 60, water, purifyTime, countdown / 60, countdown % 60 };
	}

	/** Heats while it works, and reports its status at least every two seconds, which keeps the link alive. */
	private void tickLoop() {
		for (int tick = 1;; tick++) {
			try {
				Thread.sleep(TICK_MS);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				if (status != 1 && tick % 8 == 0) {
					send(statusFrame());
				}
				if (status == 1) {
					water = Math.min(temper, water + STEP);
					if (water >= temper) {
						// The end of heating, then keep-warm when it has a time, else off.
						send(new int[] { 0xB1, 0x01, 0x02 });
						status = keepwarmTime > 0 ? 2 : 0;
					}
					send(statusFrame());
				} else if (status == 3 && countdown() == 0) {
					startMode(timingMode[0], timingMode[1], timingMode[3], timingMode[4], timingMode[5],
							timingMode[6] * 60 + timingMode[7]);
					send(statusFrame());
				}
			}
		}
	}

	// ---- cloud ----

	private void cloud(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		received.add(action + " " + form);
		String answer;
		synchronized (this) {
			if (action.equals("queryVersion")) {
				answer = "{\"result\":\"true\",\"type\":\"" + params.get("type") + "\",\"versionCode\":1,"
						+ "\"versionName\":\"1.0\",\"update\":" + (Integer.parseInt(params.get("versionCode")) < 1) + "}";
			} else if (action.equals("test")) {
				answer = phones.add(params.get("phone")) ? "{\"result\":\"true\"}"
						: "{\"result\":\"false\",\"errorCode\":\"001\",\"errorMessage\":\"registered\"}";
			} else if (action.equals("queryDeviceStatus")) {
				// This cloud knows one kettle, this one, and reports it for the phone's kettles.
				StringBuilder list = new StringBuilder();
				for (String m : params.get("macs").replaceAll("[\\[\\]\"]", "").split(",", -1)) {
					list.append(list.length() == 0 ? "" : ",").append("{\"mac\":\"").append(m)
							.append("\",\"image\":\"image010\",\"onOff\":\"").append(status == 1 || status == 2 ? 1 : 0)
							.append("\",\"status\":\"").append(present ? 1 : 0).append("\"}");
				}
				answer = "{\"deviceList\":[" + list + "]}";
			} else {
				answer = "{\"result\":\"false\",\"errorCode\":\"404\"}";
			}
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
