/*
 * Stand-in for the maker's modified Cling (org.teleal.cling), which no registry serves: the control
 * point. search() sends an SSDP M-SEARCH to the SSDP address (by unicast to the host that
 * util.HostSetting names while that setting is on), reads the description and service
 * descriptions of each device that answers and registers it; it searches again every third of the
 * max-age so that devices that stop answering expire. It runs ActionCallbacks (SOAP) and
 * SubscriptionCallbacks (GENA, with a small HTTP server for the events). Only the members that the
 * app calls.
 */
package org.teleal.cling.controlpoint;

import android.util.Log;

import com.dorvarex.ihavespeaker.util.HostSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Speaks SSDP, description, SOAP and GENA over plain sockets of its own rather than through
 * Cling's router and protocol factory, and it is one concrete class where Cling's ControlPoint is
 * an interface. Unlike Cling, it never joins the SSDP multicast group, so NOTIFY alive and byebye
 * messages go unheard. A device is found or kept only by answering a search, which the maintainer
 * sends again every third of the max-age. A device that leaves is dropped only when that max-age
 * runs out.
 */
public class ControlPoint {

	static final String TAG = "Cling";
	static final String SSDP_ADDRESS = "239.255.255.250";
	static final int SSDP_PORT = 1900;
	static final int MX = 2;
	static final int DEFAULT_MAX_AGE = 1800;

	private final Registry registry;
	private final int maxAgeSeconds;
	private final ExecutorService executor;
	private final ScheduledExecutorService maintainer;
	private final Set<String> describing = new HashSet<String>();
	private final Map<String, SubscriptionCallback> callbacks = new HashMap<String, SubscriptionCallback>();
	private ServerSocket callbackServer;
	private int callbackCount;
	private long nextSearch;

	/**
	 * @param maxAgeSeconds how long a device stays registered unseen; 0 takes the max-age of its
	 *            search answer
	 */
	public ControlPoint(final Registry registry, int maxAgeSeconds) {
		this.registry = registry;
		this.maxAgeSeconds = maxAgeSeconds;
		ThreadFactory daemons = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "cling");
				t.setDaemon(true);
				return t;
			}
		};
		executor = Executors.newCachedThreadPool(daemons);
		maintainer = Executors.newSingleThreadScheduledExecutor(daemons);
		final long interval = Math.max(2, (maxAgeSeconds > 0 ? maxAgeSeconds : DEFAULT_MAX_AGE) / 3) * 1000L;
		nextSearch = System.currentTimeMillis() + interval;
		maintainer.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				registry.removeExpired();
				if (System.currentTimeMillis() >= nextSearch) {
					nextSearch = System.currentTimeMillis() + interval;
					search();
				}
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	public Registry getRegistry() {
		return registry;
	}

	/** Searches for all devices (ST ssdp:all). */
	public void search() {
		search("ssdp:all");
	}

	/** Searches for root devices (ST upnp:rootdevice), as older devices expect. */
	public void searchOld() {
		search("upnp:rootdevice");
	}

	public void execute(ActionCallback callback) {
		callback.setControlPoint(this);
		executor.execute(callback);
	}

	public void execute(SubscriptionCallback callback) {
		callback.setControlPoint(this);
		executor.execute(callback);
	}

	public synchronized void shutdown() {
		maintainer.shutdownNow();
		executor.shutdownNow();
		if (callbackServer != null) {
			try {
				callbackServer.close();
			} catch (IOException e) {
			}
		}
	}

	private void search(final String searchTarget) {
		executor.execute(new Runnable() {
			public void run() {
				DatagramSocket socket = null;
				try {
					InetAddress target = InetAddress.getByName(HostSetting.host(SSDP_ADDRESS));
					socket = new DatagramSocket(0, target.isLoopbackAddress() ? target : null);
					byte[] data = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT
							+ "\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX + "\r\nST: " + searchTarget + "\r\n\r\n").getBytes("UTF-8");
					socket.send(new DatagramPacket(data, data.length, target, SSDP_PORT));
					long end = System.currentTimeMillis() + (MX + 1) * 1000L;
					byte[] buffer = new byte[4096];
					for (long left = end - System.currentTimeMillis(); left > 0; left = end - System.currentTimeMillis()) {
						socket.setSoTimeout((int) left);
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						try {
							socket.receive(packet);
						} catch (SocketTimeoutException e) {
							break;
						}
						answered(Http.read(new ByteArrayInputStream(packet.getData(), 0, packet.getLength())));
					}
				} catch (IOException e) {
					Log.w(TAG, "SSDP search failed: " + e);
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		});
	}

	/** One search answer: a known device is refreshed, a new one is described and registered. */
	private void answered(Http answer) {
		String location = answer.headers.get("LOCATION");
		String usn = answer.headers.get("USN");
		if (answer.status != 200 || location == null || usn == null) {
			return;
		}
		String udn = usn.split("::")[0];
		int maxAge = maxAgeSeconds;
		String cacheControl = answer.headers.get("CACHE-CONTROL");
		if (maxAge <= 0) {
			maxAge = DEFAULT_MAX_AGE;
			if (cacheControl != null && cacheControl.contains("max-age=")) {
				try {
					maxAge = Integer.parseInt(cacheControl.substring(cacheControl.indexOf("max-age=") + 8).trim());
				} catch (NumberFormatException e) {
				}
			}
		}
		if (registry.update(udn, maxAge)) {
			return;
		}
		synchronized (describing) {
			if (!describing.add(udn)) {
				return;
			}
		}
		try {
			registry.addDevice(describe(new URL(location), maxAge));
		} catch (Exception e) {
			Log.w(TAG, "Device description of " + location + " failed: " + e);
		} finally {
			synchronized (describing) {
				describing.remove(udn);
			}
		}
	}

	/** Reads the root device of the description and the actions of each of its services. */
	private RemoteDevice describe(URL location, int maxAge) throws Exception {
		// Unlike Cling, which builds embedded devices and reads argument datatypes and state
		// variables, this keeps only the root device and the names of each action's input and
		// output arguments.
		Element root = get(location);
		URL base = location;
		String urlBase = text(root, "URLBase");
		if (urlBase.length() > 0) {
			base = new URL(urlBase);
		}
		Element deviceElement = first(root, "device");
		String udn = text(deviceElement, "UDN");
		RemoteDevice device = new RemoteDevice(udn, DeviceType.valueOf(text(deviceElement, "deviceType")),
				new DeviceDetails(text(deviceElement, "friendlyName"), udn.startsWith("uuid:") ? udn.substring(5) : udn),
				location, maxAge);
		List<Service> services = new ArrayList<Service>();
		Element serviceList = first(deviceElement, "serviceList");
		NodeList serviceElements = serviceList == null ? null : serviceList.getElementsByTagNameNS("*", "service");
		for (int i = 0; serviceElements != null && i < serviceElements.getLength(); i++) {
			Element s = (Element) serviceElements.item(i);
			Service service = new Service(device, ServiceType.valueOf(text(s, "serviceType")), text(s, "serviceId"),
					new URL(base, text(s, "controlURL")), new URL(base, text(s, "eventSubURL")));
			NodeList actions = get(new URL(base, text(s, "SCPDURL"))).getElementsByTagNameNS("*", "action");
			for (int a = 0; a < actions.getLength(); a++) {
				Element action = (Element) actions.item(a);
				List<String> in = new ArrayList<String>();
				List<String> out = new ArrayList<String>();
				NodeList arguments = action.getElementsByTagNameNS("*", "argument");
				for (int g = 0; g < arguments.getLength(); g++) {
					Element argument = (Element) arguments.item(g);
					("in".equalsIgnoreCase(text(argument, "direction")) ? in : out).add(text(argument, "name"));
				}
				service.addAction(new Action(text(action, "name"), service, in, out));
			}
			services.add(service);
		}
		device.setServices(services.toArray(new Service[services.size()]));
		return device;
	}

	private static Element get(URL url) throws Exception {
		Http answer = Http.exchange("GET", url, null, null);
		if (answer.status != 200) {
			throw new IOException("GET " + url + ": " + answer.status + " " + answer.message);
		}
		return xml(answer.body).getDocumentElement();
	}

	/**
	 * The URL that the device is to send this callback's events to; the event server is started
	 * on the address that reaches the device.
	 */
	synchronized URL callbackURL(URL device, SubscriptionCallback callback) throws IOException {
		if (callbackServer == null) {
			DatagramSocket probe = new DatagramSocket();
			InetAddress local;
			try {
				// Connecting a datagram socket only picks the route; nothing is sent.
				probe.connect(InetAddress.getByName(device.getHost()), 9);
				local = probe.getLocalAddress();
			} finally {
				probe.close();
			}
			callbackServer = new ServerSocket(0, 50, local);
			final ServerSocket server = callbackServer;
			executor.execute(new Runnable() {
				public void run() {
					while (!server.isClosed()) {
						try {
							final Socket socket = server.accept();
							executor.execute(new Runnable() {
								public void run() {
									event(socket);
								}
							});
						} catch (IOException e) {
							return;
						}
					}
				}
			});
		}
		String path = "/gena/" + (++callbackCount);
		callbacks.put(path, callback);
		return new URL("http", callbackServer.getInetAddress().getHostAddress(), callbackServer.getLocalPort(), path);
	}

	synchronized void removeCallback(URL callbackURL) {
		if (callbackURL != null) {
			callbacks.remove(callbackURL.getPath());
		}
	}

	/** One NOTIFY from a device: answered 200 when it names a live subscription, then delivered. */
	private void event(Socket socket) {
		try {
			Http request = Http.read(socket.getInputStream());
			SubscriptionCallback callback;
			synchronized (this) {
				callback = callbacks.get(request.path);
			}
			boolean ok = callback != null && "NOTIFY".equals(request.method) && request.headers.get("SID") != null;
			Http.write(socket.getOutputStream(), ok ? "HTTP/1.1 200 OK" : "HTTP/1.1 412 Precondition Failed", null, null);
			socket.close();
			if (ok) {
				long sequence = -1;
				try {
					sequence = Long.parseLong(request.headers.get("SEQ"));
				} catch (Exception e) {
				}
				callback.notified(request.headers.get("SID"), sequence, request.body);
			}
		} catch (IOException e) {
			Log.w(TAG, "GENA event failed: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	static Document xml(String text) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.trim().getBytes("UTF-8")));
	}

	/** The first element under the given one with this local name, or null. */
	static Element first(Element parent, String localName) {
		if (parent == null) {
			return null;
		}
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
	}

	/** The trimmed text of the first element under the given one with this local name, or "". */
	static String text(Element parent, String localName) {
		Element e = first(parent, localName);
		return e == null ? "" : e.getTextContent().trim();
	}

	/** The child elements of an element, by local name, with their text. */
	static Map<String, String> children(Element parent) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				values.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
			}
		}
		return values;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** An HTTP message over a plain socket: SSDP answers, descriptions, SOAP and GENA. */
	static final class Http {
		int status;
		String message = "";
		String method;
		String path;
		final Map<String, String> headers = new HashMap<String, String>();
		String body = "";

		/** Sends one request (Connection: close) and reads the answer. */
		static Http exchange(String method, URL url, Map<String, String> headers, String body) throws IOException {
			Socket socket = new Socket();
			try {
				int port = url.getPort() < 0 ? 80 : url.getPort();
				socket.connect(new InetSocketAddress(url.getHost(), port), 5000);
				socket.setSoTimeout(15000);
				Map<String, String> all = new LinkedHashMap<String, String>();
				all.put("HOST", url.getHost() + ":" + port);
				if (headers != null) {
					all.putAll(headers);
				}
				String path = url.getFile().length() == 0 ? "/" : url.getFile();
				write(socket.getOutputStream(), method + " " + path + " HTTP/1.1", all, body);
				return read(socket.getInputStream());
			} finally {
				socket.close();
			}
		}

		static void write(OutputStream out, String startLine, Map<String, String> headers, String body) throws IOException {
			byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
			StringBuilder head = new StringBuilder(startLine).append("\r\n");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
				}
			}
			head.append("CONTENT-LENGTH: ").append(data.length).append("\r\nCONNECTION: close\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			out.write(data);
			out.flush();
		}

		/** Reads a request or an answer; an answer without a length is read to the end. */
		static Http read(InputStream in) throws IOException {
			Http m = new Http();
			String first = line(in);
			if (first == null) {
				throw new EOFException("No HTTP message");
			}
			String[] parts = first.split(" ", 3);
			if (first.startsWith("HTTP/")) {
				m.status = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
				m.message = parts.length > 2 ? parts[2] : "";
			} else {
				m.method = parts[0];
				m.path = parts.length > 1 ? parts[1] : "/";
			}
			for (String l = line(in); l != null && l.length() > 0; l = line(in)) {
				int colon = l.indexOf(':');
				if (colon > 0) {
					m.headers.put(l.substring(0, colon).trim().toUpperCase(Locale.US), l.substring(colon + 1).trim());
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String length = m.headers.get("CONTENT-LENGTH");
			byte[] buffer = new byte[4096];
			// Unlike Cling's HTTP client, which decodes chunked transfer coding, this reads only a
			// body sized by CONTENT-LENGTH or, for an answer, every byte to the end of the stream.
			// A chunked body therefore keeps its chunk-size lines in the text.
			if (length != null) {
				for (int left = Integer.parseInt(length); left > 0;) {
					int n = in.read(buffer, 0, Math.min(buffer.length, left));
					if (n < 0) {
						break;
					}
					body.write(buffer, 0, n);
					left -= n;
				}
			} else if (m.method == null) {
				for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
					body.write(buffer, 0, n);
				}
			}
			m.body = body.toString("UTF-8");
			return m;
		}

		private static String line(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0 && c != '\n') {
				if (c != '\r') {
					line.write(c);
				}
			}
			return c < 0 && line.size() == 0 ? null : line.toString("UTF-8");
		}
	}
}
