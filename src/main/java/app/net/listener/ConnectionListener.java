/*
 * Accepts TCP connections on a server socket opened through the server's network manager, and
 * closes sockets whose address is not allowed. Each accepted socket goes to a ClientThread that
 * runs a ClientSession. The clients list is locked on itself whenever it is changed or walked. The
 * accept loop runs while the server is running and ends after more than ten failures in a row,
 * then restarts or stops the server.
 */
package app.net.listener;

import com.seldetra.serversultimate.packa.OggServerThread;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

class ConnectionListener extends Thread {
    // initialize the helper classes of this package first
    static {
        MimeTypes.init();
        Charsets.init();
        Templates.init();
        Defaults.init();
        Encodings.init();
        Headers.init();
        Modules.init();
        Routes.init();
        Codecs.init();
    }


	static int connectionCount = 0;
	static int sessionCount = 0;
	static int errorCount = 0;

	static int defaultPort = 8000;

	static String urlPrefix = null;

	public OggServerThread server;
	private ServerSocket serverSocket = null;

	public ArrayList<ClientThread> clients = new ArrayList<ClientThread>();

	public ConnectionListener(OggServerThread server) throws Exception {
		this.server = server;
		serverSocket = server.networkManager.openServerSocket(defaultPort);
		// When no socket is opened, the server is aborted and serverSocket stays null.
		if (serverSocket==null){
			server.abort("Error, no server could be created.", null);
			return;
		}
		connectionCount = 0;
	}

	public void stopListening(){
		try{
			serverSocket.close();
		}catch (Exception e) {}
		// Closing the server socket first makes a blocked accept throw, so the loop in run stops
		// waiting.
		synchronized (clients){
			for (final ClientThread client : clients){
				try{
					client.close();
				}catch (Exception e) {}
			}
		}
	}

	@Override
	public void run() {
		server.statusLog.logUpdate("Listening for connections.", null);
		// Counts failures in a row; any pass that ends without an exception resets it, including a
		// rejected address.
		int contErrors = 0;
		while (server.running){
			try{
				final Socket clientSocket = serverSocket.accept();
				server.networkManager.vibrateOnConnect();

				if (!server.networkManager.isAddressAllowed(clientSocket)){
					server.statusLog.logError("IP not allowed (TCP)", clientSocket);
					clientSocket.close();
				}else{
					server.statusLog.logUpdate("New connection (TCP)", clientSocket);
					connectionCount++;
					// Each client leaves the list when its session ends; it waits for this lock,
					// so it is added first.
					synchronized (clients){
						final ClientThread client = new ClientThread(clientSocket);
						clients.add(client);
					}
				}
				contErrors = 0;
			}catch (Exception e) {
				contErrors++;
				if (server.running)
					server.statusLog.logError("Error accepting/binding socket (TCP): "+e.toString(), "");
			}
			// Eleven failures in a row, since the test is greater than ten, end the loop.
			if (contErrors > 10)
				break;
		}
		// With running still true, the loop can only have ended through the error limit, so the
		// server is restarted or stopped here.
		if (server.running && server.servers.general_respawnonerror){
			server.statusLog.logUpdate("Respawning...", "");
			server.restart();
		}else if (server.running)
			server.stop();
	}

	class ClientThread extends Thread {

		private Socket socket = null;

		ClientThread(Socket clientSocket) {
			socket = clientSocket;
			this.start();
		}

		public void close(){
			try{
				socket.close();
			}catch (Exception e) {}
		}

		@Override
		public void run() {
			try {
				final ClientSession session = new ClientSession(socket);
				session.handle();
			} catch (Exception e) {
			} finally {
				// Runs even when the session throws, so a finished client never stays in the list.
				synchronized (clients){
					clients.remove(this);
				}
			}
		}
	}
}
