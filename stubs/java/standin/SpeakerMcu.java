/*
 * Stand-in for the Wi-Fi speaker's MCU command port (see Speaker): TCP 127.0.0.1:8899, the framing
 * that service.WifiMCUCommand writes (five little-endian ints: 0x20189618, length, checksum, 0, 0;
 * then "MCU+PAS+dat" + hex command + "&"). Each command is answered from the Speaker's state in
 * the same framing as "MCU+PAS+" + reply code and hex data + "&".
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class SpeakerMcu {

	static final int PORT = 8899;
	private static final int HEADER = 0x20189618;

	private final Speaker speaker;
	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	SpeakerMcu(Speaker speaker) throws IOException {
		this.speaker = speaker;
		server = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread("speaker-mcu") {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						serve(server.accept());
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Socket client : clients) {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/** Sends an unasked report (such as a volume change) to each connected app. */
	void push(String reply) {
		for (Socket client : clients) {
			write(client, reply);
		}
	}

	private void serve(final Socket client) {
		clients.add(client);
		Thread thread = new Thread("speaker-mcu-client") {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(client.getInputStream());
					byte[] head = new byte[20];
					while (true) {
						in.readFully(head);
						int length = integer(head, 4);
						if (integer(head, 0) != HEADER || length < 0 || length > 65536) {
							break;
						}
						byte[] data = new byte[length];
						in.readFully(data);
						String command = new String(data, "UTF-8");
						if (command.startsWith("MCU+PAS+dat")) {
							command = command.substring(11);
						}
						if (command.endsWith("&")) {
							command = command.substring(0, command.length() - 1);
						}
						String reply;
						try {
							reply = speaker.mcu("mcu:", command);
						} catch (RuntimeException e) {
							reply = null;
						}
						if (reply != null) {
							write(client, reply);
						}
					}
				} catch (IOException e) {
					// the app closed the connection
				} finally {
					clients.remove(client);
					try {
						client.close();
					} catch (IOException e) {
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private static void write(Socket client, String reply) {
		try {
			byte[] text = ("MCU+PAS+" + reply + "&").getBytes("UTF-8");
			int checksum = 0;
			for (byte b : text) {
				checksum += b;
			}
			byte[] frame = new byte[20 + text.length];
			int[] ints = {HEADER, text.length, checksum, 0, 0};
			for (int i = 0; i < ints.length; i++) {
				for (int b = 0; b < 4; b++) {
					frame[i * 4 + b] = (byte) (ints[i] >> (8 * b));
				}
			}
			System.arraycopy(text, 0, frame, 20, text.length);
			OutputStream out = client.getOutputStream();
			synchronized (client) {
				out.write(frame);
				out.flush();
			}
		} catch (IOException e) {
			// the app has gone
		}
	}

	private static int integer(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}
}
