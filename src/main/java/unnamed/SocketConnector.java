/*
 * Runs on its own thread to open the socket connection through NetSender's shared static
 * state. It tries the primary host, then, only if that fails, the secondary host if one is given
 * and differs, and counts the link as up if either attempt succeeds. On success it starts the send
 * and receive threads; on failure it disconnects and pauses the listener.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class SocketConnector implements Runnable {
	private final String host;
	private final String host2;
	private final int port;
	private final int port2;

	SocketConnector(final String host, final String host2, final int port,
			final int port2) {
		this.host = host;
		this.host2 = host2;
		this.port = port;
		this.port2 = port2;
	}

	@Override
	public final void run() {
		NetSender.connecting = true;
		NetSender.connected = false;
		// Uses the first registered handler as listener when none has been set.
		if (NetSender.listener == null) {
			final Enumeration elements = NetSender.getListeners().elements();
			NetSender.listener = (BaseHandler) elements.nextElement();
		}
		try {
			System.out.println("Try to connect: " + this.host + ":" + this.port);
			// Failure here is only printed, so the secondary host is still tried.
			connect(this.host, this.port);
			NetSender.connected = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (!NetSender.connected && this.host2 != null && this.host2.length() > 0
					&& this.host.equals(this.host2) == false) {
				System.out.println("Try to connect: " + this.host2 + ":"
						+ this.port2);
				connect(this.host2, this.port2);
				NetSender.connected = true;
			}
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		// connecting stays true on this path; only the success path below clears it.
		if (!NetSender.connected) {
			try {
				if (NetSender.listener != null) {
					NetSender.disconnect();
					NetSender.listener.pause();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return;
		}
		// The writer and reader threads start only after connect has stored the socket and both
		// streams.
		NetSender.writeThread = new Thread(NetSender.getSendLoop());
		NetSender.writeThread.start();
		NetSender.readThread = new Thread(new ReceiveLoop());
		NetSender.readThread.start();
		NetSender.connecting = false;
		if (NetSender.listener != null) {
			return;
		}
	}

	/**
	 * Any failure in Connector.open is turned into a bare IOException, so run treats failures from
	 * both hosts alike. A failure to set the socket option is only printed. Output is stored as a
	 * data stream; input is stored as a plain stream.
	 */
	private static void connect(final String host, final int port)
			throws IOException {
		System.out.println("IP = " + host + ":" + port);
		try {
			final SocketConnection socket = (SocketConnection) Connector
					.open("socket://" + host + ":" + port);
			NetSender.setSocket(socket);
		} catch (Exception ex) {
			System.out.println("sc " + ex.toString());
			throw new IOException();
		}
		try {
			NetSender.getSocket().setSocketOption((byte) 2, 1);
		} catch (Exception exception2) {
			exception2.printStackTrace();
		}
		NetSender.setOutput(NetSender.getSocket()
				.openDataOutputStream());
		NetSender.input = NetSender.getSocket()
				.openInputStream();
	}
}
