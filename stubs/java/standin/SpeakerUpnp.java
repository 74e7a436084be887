/*
 * Stand-in for the Wi-Fi speaker's UPnP side (see Speaker): answers SSDP searches on
 * 127.0.0.1:1900 from 127.0.0.1 only, while the speaker is on Wi-Fi (wifiState 1), serves its description and service descriptions, carries out
 * SOAP actions on the Speaker's state, keeps GENA subscriptions and sends their NOTIFY events (to
 * 127.0.0.1 callbacks only), and answers httpapi.asp commands. Its HTTP server takes any free port
 * of 127.0.0.1 (the app's httpapi.asp URLs reach the speaker through standin.WebServer).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class SpeakerUpnp {

	private static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
	/**
	 * The AVTransport list offers only Next and three getters, fewer than the UPnP AVTransport:1
	 * template requires (it has Play, Stop and SetAVTransportURI among others), and
	 * RenderingControl offers only GetVolume and SetVolume; any action not listed here is answered
	 * with fault 401.
	 */
	private static final String[] SERVICES = {Speaker.PLAY_QUEUE, Speaker.AV_TRANSPORT, Speaker.RENDERING_CONTROL};
	private static final String[] SERVICE_TYPES = {"urn:schemas-wiimu-com:service:PlayQueue:1",
			"urn:schemas-upnp-org:service:AVTransport:1", "urn:schemas-upnp-org:service:RenderingControl:1"};

	/** Each service's actions: name, input arguments, output arguments. */
	private static final String[][][] ACTIONS = {
			{{"CreateQueue", "QueueContext", ""}, {"BrowseQueue", "QueueName", "QueueContext"},
					{"PlayQueueWithIndex", "QueueName,Index", ""}, {"BackUpQueue", "QueueContext", ""},
					{"GetKeyMapping", "", "QueueContext"}, {"SetKeyMapping", "QueueContext", ""},
					{"SetQueueLoopMode", "LoopMode", ""},
					{"GetQueueOnline", "QueueName,QueueID,QueueType,QueueLimit,QueueAutoInsert", "QueueContext"},
					{"SearchQueueOnline", "QueueName,SearchKey,QueueLimit", "QueueContext"}},
			{{"Next", "InstanceID", ""},
					{"GetPositionInfo", "InstanceID", "Track,TrackDuration,TrackMetaData,TrackURI,RelTime,AbsTime,RelCount,AbsCount"},
					{"GetTransportInfo", "InstanceID", "CurrentTransportState,CurrentTransportStatus,CurrentSpeed"},
					{"GetInfoEx", "InstanceID", "CurrentTransportState,CurrentTransportStatus,CurrentSpeed,Track,TrackDuration,"
							+ "TrackMetaData,TrackURI,RelTime,AbsTime,RelCount,AbsCount,LoopMode"}},
			{{"GetVolume", "InstanceID,Channel", "CurrentVolume"}, {"SetVolume", "InstanceID,Channel,DesiredVolume", ""}}};

	/** A GENA subscriber: service, callback URL, next SEQ, expiry. */
	private static class Subscription {
		String service;
		URL callback;
		long sequence;
		long expires;
	}

	private final Speaker speaker;
	private final DatagramSocket ssdp;
	private final HttpServer http;
	private final ExecutorService notifier = Executors.newSingleThreadExecutor();
	private final Map<String, Subscription> subscriptions = new LinkedHashMap<String, Subscription>();

	SpeakerUpnp(Speaker speaker) throws IOException {
		this.speaker = speaker;
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		ssdp = new DatagramSocket(null);
		ssdp.setReuseAddress(true);
		try {
			ssdp.bind(new InetSocketAddress(loopback, 1900));
		} catch (IOException e) {
			ssdp.close();
			throw e;
		}
		http.start();
		Thread thread = new Thread("speaker-ssdp") {
			@Override
			public void run() {
				answerSearches();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	int getHttpPort() {
		return http.getAddress().getPort();
	}

	void stop() {
		ssdp.close();
		http.stop(0);
		notifier.shutdownNow();
		((ExecutorService) http.getExecutor()).shutdownNow();
	}

	private void answerSearches() {
		byte[] buffer = new byte[2048];
		while (!ssdp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				ssdp.receive(packet);
				String request = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				String st = header(request, "ST");
				// only a speaker on Wi-Fi (wifiState 1) is found
				if (!packet.getAddress().isLoopbackAddress() || !request.startsWith("M-SEARCH") || st == null || speaker.wifiState != 1) {
					continue;
				}
				String uuid = "uuid:" + speaker.uuid;
				boolean service = false;
				for (String type : SERVICE_TYPES) {
					service |= type.equals(st);
				}
				// An ssdp:all search gets a single answer, for the device type, where a UPnP
				// device sends one answer each for upnp:rootdevice, its uuid, its device type and
				// every service type.
				String target = st.equals("ssdp:all") ? DEVICE_TYPE : st;
				if (!st.equals("ssdp:all") && !st.equals("upnp:rootdevice") && !st.equals(uuid) && !st.equals(DEVICE_TYPE) && !service) {
					continue;
				}
				// The MX header is not read and the answer goes out at once, where a UPnP device
				// waits a random delay of up to MX seconds before answering.
				byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://127.0.0.1:" + getHttpPort()
						+ "/description.xml\r\nSERVER: Linux UPnP/1.0 StandInSpeaker/1.0\r\nST: " + target + "\r\nUSN: "
						+ (target.equals(uuid) ? uuid : uuid + "::" + target) + "\r\n\r\n").getBytes("UTF-8");
				ssdp.send(new DatagramPacket(answer, answer.length, packet.getAddress(), packet.getPort()));
			} catch (IOException e) {
				// closed, or one bad packet
			}
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/httpapi.asp") && method.equals("GET")) {
			String query = exchange.getRequestURI().getRawQuery();
			String command = query != null && query.startsWith("command=") ? URLDecoder.decode(query.substring(8), "UTF-8") : "";
			reply(exchange, 200, null, speaker.api(command), "text/plain");
			return;
		}
		if (path.equals("/description.xml") && method.equals("GET")) {
			reply(exchange, 200, null, description(), "text/xml");
			return;
		}
		for (int s = 0; s < SERVICES.length; s++) {
			if (!path.startsWith("/" + SERVICES[s] + "/")) {
				continue;
			}
			String part = path.substring(SERVICES[s].length() + 2);
			if (part.equals("scpd.xml") && method.equals("GET")) {
				reply(exchange, 200, null, scpd(ACTIONS[s]), "text/xml");
			} else if (part.equals("control") && method.equals("POST")) {
				control(exchange, s);
			} else if (part.equals("event") && (method.equals("SUBSCRIBE") || method.equals("UNSUBSCRIBE"))) {
				subscribe(exchange, SERVICES[s]);
			} else {
				reply(exchange, 405, null, "", "text/plain");
			}
			return;
		}
		reply(exchange, 404, null, "", "text/plain");
	}

	private String description() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + DEVICE_TYPE
				+ "</deviceType><friendlyName>");
		synchronized (speaker) {
			sb.append(Speaker.escape(speaker.name));
		}
		sb.append("</friendlyName><manufacturer>Stand-in</manufacturer><modelName>Stand-in speaker</modelName><UDN>uuid:")
				.append(speaker.uuid).append("</UDN><serviceList>");
		for (int s = 0; s < SERVICES.length; s++) {
			sb.append("<service><serviceType>").append(SERVICE_TYPES[s]).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
					.append(SERVICES[s]).append("</serviceId><SCPDURL>/").append(SERVICES[s]).append("/scpd.xml</SCPDURL><controlURL>/")
					.append(SERVICES[s]).append("/control</controlURL><eventSubURL>/").append(SERVICES[s])
					.append("/event</eventSubURL></service>");
		}
		return sb.append("</serviceList></device></root>").toString();
	}

	private static String scpd(String[][] actions) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
		StringBuilder variables = new StringBuilder("<stateVariable sendEvents=\"yes\"><name>LastChange</name><dataType>string</dataType></stateVariable>");
		for (String[] action : actions) {
			sb.append("<action><name>").append(action[0]).append("</name><argumentList>");
			for (int d = 1; d <= 2; d++) {
				for (String argument : action[d].length() == 0 ? new String[0] : action[d].split(",")) {
					sb.append("<argument><name>").append(argument).append("</name><direction>").append(d == 1 ? "in" : "out")
							.append("</direction><relatedStateVariable>A_ARG_TYPE_").append(argument)
							.append("</relatedStateVariable></argument>");
					if (variables.indexOf("A_ARG_TYPE_" + argument + "<") < 0) {
						variables.append("<stateVariable sendEvents=\"no\"><name>A_ARG_TYPE_").append(argument)
								.append("</name><dataType>string</dataType></stateVariable>");
					}
				}
			}
			sb.append("</argumentList></action>");
		}
		return sb.append("</actionList><serviceStateTable>").append(variables).append("</serviceStateTable></scpd>").toString();
	}

	private void control(HttpExchange exchange, int s) throws IOException {
		String action = null;
		Map<String, String> in = new LinkedHashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(read(exchange.getRequestBody())))
					.getDocumentElement();
			Element call = firstChild(firstChild(envelope));
			action = call.getLocalName();
			for (Element a = firstChild(call); a != null; a = next(a)) {
				in.put(a.getLocalName(), a.getTextContent());
			}
		} catch (Exception e) {
			fault(exchange, 401, "Invalid Action");
			return;
		}
		boolean known = false;
		for (String[] a : ACTIONS[s]) {
			known |= a[0].equals(action);
		}
		try {
			if (!known) {
				throw new Speaker.Fault(401, "Invalid Action");
			}
			Map<String, String> out = speaker.action(SERVICES[s], action, in);
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
					+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + "Response xmlns:u=\""
					+ SERVICE_TYPES[s] + "\">");
			for (Map.Entry<String, String> o : out.entrySet()) {
				sb.append('<').append(o.getKey()).append('>').append(Speaker.escape(o.getValue())).append("</").append(o.getKey()).append('>');
			}
			reply(exchange, 200, null, sb.append("</u:").append(action).append("Response></s:Body></s:Envelope>").toString(),
					"text/xml; charset=\"utf-8\"");
		} catch (Speaker.Fault f) {
			fault(exchange, f.code, f.getMessage());
		}
	}

	private void fault(HttpExchange exchange, int code, String description) throws IOException {
		reply(exchange, 500, null, "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
				+ "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
				+ "</errorCode><errorDescription>" + Speaker.escape(description) + "</errorDescription></UPnPError></detail></s:Fault>"
				+ "</s:Body></s:Envelope>", "text/xml; charset=\"utf-8\"");
	}

	/** SUBSCRIBE (new or renewal) and UNSUBSCRIBE; a new subscriber gets the current state at once. */
	private void subscribe(HttpExchange exchange, String service) throws IOException {
		String sid = exchange.getRequestHeaders().getFirst("SID");
		String callback = exchange.getRequestHeaders().getFirst("CALLBACK");
		int seconds = 1800;
		try {
			String timeout = exchange.getRequestHeaders().getFirst("TIMEOUT");
			seconds = Integer.parseInt(timeout.substring(timeout.indexOf('-') + 1).trim());
		} catch (Exception e) {
		}
		Subscription subscription;
		synchronized (subscriptions) {
			subscription = sid == null ? null : subscriptions.get(sid);
			if (exchange.getRequestMethod().equals("UNSUBSCRIBE")) {
				reply(exchange, subscriptions.remove(sid) != null ? 200 : 412, null, "", "text/plain");
				return;
			}
			if (sid != null) {
				// A renewal that also carries CALLBACK gets 412 here, while the UPnP device
				// architecture answers a SID combined with CALLBACK or NT with 400 Bad Request; a
				// SID sent with NT is not checked at all.
				if (subscription == null || callback != null) {
					reply(exchange, 412, null, "", "text/plain");
					return;
				}
			} else {
				URL url = null;
				try {
					// Only the first <url> of CALLBACK is kept, where UPnP lets a subscriber list
					// several and the device tries each in turn.
					url = new URL(callback.substring(callback.indexOf('<') + 1, callback.indexOf('>')));
				} catch (Exception e) {
				}
				if (url == null || !InetAddress.getByName(url.getHost()).isLoopbackAddress()
						|| !"upnp:event".equals(exchange.getRequestHeaders().getFirst("NT"))) {
					reply(exchange, 412, null, "", "text/plain");
					return;
				}
				subscription = new Subscription();
				subscription.service = service;
				subscription.callback = url;
				sid = "uuid:" + UUID.randomUUID();
				subscriptions.put(sid, subscription);
			}
			subscription.expires = System.currentTimeMillis() + seconds * 1000L;
		}
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("SID", sid);
		headers.put("TIMEOUT", "Second-" + seconds);
		reply(exchange, 200, headers, "", "text/plain");
		if (subscription.sequence == 0) {
			send(sid, subscription, speaker.lastChange(service));
		}
	}

	/** Sends the service's state now to each of its subscribers. */
	void event(String service) {
		String lastChange = speaker.lastChange(service);
		synchronized (subscriptions) {
			for (Iterator<Map.Entry<String, Subscription>> i = subscriptions.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String, Subscription> entry = i.next();
				if (entry.getValue().expires < System.currentTimeMillis()) {
					i.remove();
				} else if (entry.getValue().service.equals(service)) {
					send(entry.getKey(), entry.getValue(), lastChange);
				}
			}
		}
	}

	private void send(final String sid, final Subscription subscription, String lastChange) {
		final long sequence;
		synchronized (subscriptions) {
			sequence = subscription.sequence++;
		}
		final String body = "<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><LastChange>"
				+ Speaker.escape(lastChange) + "</LastChange></e:property></e:propertyset>";
		notifier.execute(new Runnable() {
			public void run() {
				URL url = subscription.callback;
				try {
					Socket socket = new Socket(url.getHost(), url.getPort() < 0 ? 80 : url.getPort());
					try {
						byte[] data = body.getBytes("UTF-8");
						String head = "NOTIFY " + (url.getFile().length() == 0 ? "/" : url.getFile()) + " HTTP/1.1\r\nHOST: "
								+ url.getHost() + ":" + url.getPort() + "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nNT: upnp:event\r\n"
								+ "NTS: upnp:propchange\r\nSID: " + sid + "\r\nSEQ: " + sequence + "\r\nCONTENT-LENGTH: " + data.length
								+ "\r\nCONNECTION: close\r\n\r\n";
						OutputStream out = socket.getOutputStream();
						out.write(head.getBytes("UTF-8"));
						out.write(data);
						out.flush();
						read(socket.getInputStream());
					} finally {
						socket.close();
					}
				} catch (IOException e) {
					synchronized (subscriptions) {
						// One failed NOTIFY ends the subscription here, while under UPnP eventing
						// the device keeps sending events until the subscription expires.
						subscriptions.remove(sid);
					}
				}
			}
		});
	}

	private static void reply(HttpExchange exchange, int code, Map<String, String> headers, String body, String type)
			throws IOException {
		byte[] data = (body == null ? "" : body).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				exchange.getResponseHeaders().set(h.getKey(), h.getValue());
			}
		}
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			exchange.getResponseBody().write(data);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String header(String message, String name) {
		for (String line : message.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	private static Element firstChild(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element next(Element e) {
		for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
