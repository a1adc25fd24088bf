/*
 * Holds the program's one socket connection as static state shared everywhere. connect starts a
 * SocketConnector on its own thread only when neither connected nor connecting is set. The
 * package-level setters let other classes in the package publish the socket and output stream.
 * Outgoing messages wait in a MessageQueue, and handlers are kept per service id in a Hashtable.
 * disconnect and reset both tear everything down through closeAll.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.SocketConnection;

public final class NetSender {

	private static SocketConnection socket;
	private static DataOutputStream output;
	public static InputStream input;
	public static BaseHandler listener;
	public static boolean connected;
	public static boolean connecting;
	private static MessageQueue queue = new MessageQueue();
	private static Thread connectThread;
	public static Thread readThread;
	public static Thread writeThread;
	public static int reconnectAttempts;
	public static int maxReconnectAttempts;
	private static int protocolVersion = 4;
	private static Hashtable listeners = new Hashtable();

	public static boolean isConnected() {
		return connected;
	}

	public static void register(int serviceId, BaseHandler listener) {
		Integer id = new Integer(serviceId);
		// Registering a service id again replaces its previous handler.
		if (listeners.containsKey(id)) {
			listeners.remove(id);
		}
		listeners.put(id, listener);
	}

	public static void connect(String host, String host2, int port, int port2) {
		if (connected==false && connecting==false)
		{
			socket=null;
			connectThread = new Thread(new SocketConnector(host, host2, port, port2));
			connectThread.start();
		}
	}

	public static void send(Packet msg) {
		queue.add(msg);
	}

	public static void disconnect() {
		closeAll();
	}
	
	private static void closeAll(){
		try {
			// The flags are cleared first so connect can run again even if a close below throws. A
			// failure while closing one resource skips closing the ones after it.
			connecting=false;
			connected = false;
			if (socket != null) {

				socket.close();
				socket = null;
			}
			if (output != null) {

				output.close();
				output = null;
			}
			if (input != null) {

				input.close();
				input = null;
			}
			
			// The thread references are only dropped; the threads are not interrupted.
			writeThread = null;
			readThread = null;
			System.gc();
	   
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearQueue() {
		if (queue != null && MessageQueue.getItems(queue) != null) {
			MessageQueue.getItems(queue).removeAllElements();
		}
	}

	static Runnable getSendLoop() {
		return queue;
	}

	static Hashtable getListeners() {
		return listeners;
	}

	static MessageQueue getQueue() {
		return queue;
	}

	static SocketConnection setSocket(SocketConnection sc) {
		return socket = sc;
	}

	static SocketConnection getSocket() {
		return socket;
	}

	static DataOutputStream setOutput(DataOutputStream os) {
		return output = os;
	}

	static DataOutputStream getOutput() {
		return output;
	}

	static void reset() {
		closeAll();
	}

	static int getProtocolVersion() {
		return protocolVersion;
	}
}
