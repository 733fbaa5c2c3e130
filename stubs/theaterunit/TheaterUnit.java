package theaterunit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A stand-in for the home-theater unit, for runs and tests on this machine (shared/PROTOCOL.md).
 * It is not the hardware: it answers UPnP discovery on loopback, serves its description, answers
 * the NAI001/NAI002 probes, records every command it receives (path and body), applies sound
 * settings to its sound state, sets play status 1 on the play key and 2 on the pause key, and
 * otherwise answers the play-status queries with the line its caller set.
 *
 * On its own: java stubs/theaterunit/TheaterUnit.java 127.0.0.2 [friendly name] [simple name]
 */
public class TheaterUnit {
	private static final String GROUP = "239.255.255.250";
	private static final String[] SOUND_FIELDS = {"BD", "EQ", "SW", "WHISPER", "HBASS", "CFOCUS", "TV", "SOUNDTV"};

	public final String ip;
	public String friendlyName = "Theater unit";
	public String manufacturer = "ACCESS stand-in";
	public String deviceNumber = "0040";
	public String kind = "0";
	public String code = "HT";
	public String simpleName = "HT-885";
	public String connectName = "HT-885";
	public String version = "1";
	public String generation = "14SP";
	/** optional third NAI002 line: destination code, speaker, hdmi, ipod flag (null: none) */
	public String extraLine = null;
	/** the ten fields of the play-status line */
	public volatile String playStatus = "0,0,0,0,0,0,0,0,0,0";
	/** BD, EQ, SW, WHISPER, HBASS, CFOCUS, TV, SOUNDTV */
	public final int[] sound = new int[8];
	/** every command received, as "path body" */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** false leaves port 80 closed; the description is then served on descriptionPort */
	public boolean openPort80 = true;
	public int descriptionPort = 80;
	public boolean print = false;

	private final List<java.io.Closeable> mSockets = new ArrayList<java.io.Closeable>();
	private final List<Thread> mThreads = new ArrayList<Thread>();

	public TheaterUnit(String ip) {
		this.ip = ip;
	}

	public TheaterUnit start() throws IOException {
		InetAddress addr = InetAddress.getByName(ip);
		if (openPort80) {
			serve(new ServerSocket(80, 50, addr));
		}
		if (!openPort80 || descriptionPort != 80) {
			serve(new ServerSocket(descriptionPort, 50, addr));
		}
		final MulticastSocket ssdp = new MulticastSocket(1900);
		ssdp.joinGroup(new InetSocketAddress(GROUP, 1900), NetworkInterface.getByName("lo"));
		final DatagramSocket reply = new DatagramSocket(0, addr);
		mSockets.add(ssdp);
		mSockets.add(reply);
		background(new Runnable() {
			public void run() {
				byte[] buf = new byte[2048];
				while (!ssdp.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						ssdp.receive(packet);
						String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
						if (text.startsWith("M-SEARCH")) {
							byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
									+ "LOCATION: http://" + ip + (descriptionPort == 80 ? "" : ":" + descriptionPort) + "/description.xml\r\n"
									+ "SERVER: Linux/1.0 UPnP/1.0 stand-in/1.0\r\nST: upnp:rootdevice\r\n"
									+ "USN: " + udn() + "::upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
							reply.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
						}
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
		return this;
	}

	public void stop() {
		synchronized (mSockets) {
			for (java.io.Closeable socket : mSockets) {
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
			mSockets.clear();
		}
		// a port still takes connections until the thread blocked in accept() has left it
		synchronized (mThreads) {
			for (Thread thread : mThreads) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			mThreads.clear();
		}
	}

	private String udn() {
		return "uuid:stand-in-unit-" + ip.replace('.', '-') + "-" + descriptionPort;
	}

	private void serve(final ServerSocket server) {
		mSockets.add(server);
		background(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						// one connection at a time, in the order they came, as a setting sent without
						// waiting for the reply must apply before the next query is answered
						handle(server.accept());
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
	}

	private void background(Runnable runnable) {
		Thread thread = new Thread(runnable, "TheaterUnit");
		thread.setDaemon(true);
		synchronized (mThreads) {
			mThreads.add(thread);
		}
		thread.start();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("US-ASCII");
	}

	private void handle(Socket socket) {
		try {
			socket.setSoTimeout(10000);
			InputStream in = socket.getInputStream();
			String[] request = readLine(in).split(" ");
			int length = 0;
			for (String header = readLine(in); header.length() > 0; header = readLine(in)) {
				if (header.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(header.substring(15).trim());
				}
			}
			byte[] body = new byte[length];
			for (int read = 0; read < length; ) {
				int n = in.read(body, read, length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			String path = request.length > 1 ? request[1] : "/";
			String answer = answer(request[0], path, new String(body, StandardCharsets.US_ASCII));
			String type = path.endsWith(".xml") ? "text/xml" : "text/plain";
			byte[] content = answer.getBytes(StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + content.length
					+ "\r\nConnection: close\r\n\r\n" + answer).getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			// the client may close without reading the answer
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private String answer(String method, String path, String body) {
		if (method.equals("GET")) {
			return "<?xml version=\"1.0\"?>\r\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
					+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
					+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
					+ "<friendlyName>" + friendlyName + "</friendlyName><manufacturer>" + manufacturer + "</manufacturer>"
					+ "<modelName>" + simpleName + "</modelName><UDN>" + udn() + "</UDN></device></root>\r\n";
		}
		if (path.endsWith("/NAI001.cgi") || path.endsWith("/getdevicemodel.cgi")) {
			return "0,0," + deviceNumber + "\r\n" + kind + "," + code + ",0," + simpleName
					+ (connectName != null ? "," + connectName : "") + "\r\n";
		}
		if (path.endsWith("/NAI002.cgi") || path.endsWith("/getallowedvalue.cgi")) {
			return version + "\r\n" + generation + "\r\n" + (extraLine != null ? extraLine + "\r\n" : "");
		}
		received.add(path + " " + body);
		if (print) {
			System.out.println(ip + " got " + path + " " + body);
		}
		if (body.equals("cCMD_RC_PLAY") || body.equals("cCMD_RC_PAUSE")) {
			playStatus = (body.endsWith("PLAY") ? "1" : "2") + playStatus.substring(playStatus.indexOf(','));
		} else if (body.equals("cCMD_GET_PLAYSTATUS") || body.equals("cCMD_GET_DTYPE")) {
			return "0,0,1\r\n" + playStatus + "\r\n";
		} else if (body.equals("cCMD_GET_SOUNDSTATE")) {
			StringBuilder line = new StringBuilder();
			for (int value : sound) {
				line.append(line.length() > 0 ? "," : "").append(value);
			}
			return "0,0,1\r\n" + line + "\r\n";
		} else {
			String[] setting = body.split("=");
			for (int i = 0; setting.length == 2 && i < SOUND_FIELDS.length; i++) {
				if (SOUND_FIELDS[i].equals(setting[0])) {
					sound[i] = Integer.parseInt(setting[1]);
				}
			}
		}
		return "0,0,1\r\n";
	}

	public static void main(String[] args) throws Exception {
		TheaterUnit unit = new TheaterUnit(args.length > 0 ? args[0] : "127.0.0.2");
		if (args.length > 1) {
			unit.friendlyName = args[1];
		}
		if (args.length > 2) {
			unit.simpleName = args[2];
			unit.connectName = args[2];
		}
		unit.print = true;
		unit.start();
		System.out.println("Stand-in unit " + unit.friendlyName + " (" + unit.simpleName + ") at " + unit.ip);
		Thread.currentThread().join();
	}
}
