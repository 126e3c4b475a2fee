/*
 * Starts and stops the Ogg stream server. start copies the port, the address prefix, the source
 * password and the description from the settings into shared static fields before the connection
 * listener starts. stop ends listening and unmounts every stream, which closes their listeners.
 */
package app.net.listener;

import com.seldetra.serversultimate.packa.OggServerThread;

/**
 * The Ogg stream server: listens on general_port1 for sources and listeners.
 */
public class OggServer {

	private final OggServerThread server;
	private ConnectionListener listener = null;

	public OggServer(OggServerThread server) {
		this.server = server;
	}

	public void start() throws Exception {
		ConnectionListener.defaultPort = server.servers.general_port1;
		ConnectionListener.urlPrefix = (server.servers.general_ssl_enablessl ? "https://" : "http://")
				+ server.networkManager.describeAddress(server.servers.general_port1) + "/";
		ClientSession.sourcePassword = server.servers._ogg_passwordice;
		ClientSession.description = server.servers._ogg_comment;
		listener = new ConnectionListener(server);
		listener.start();
	}

	public void stop() {
		if (listener != null)
			listener.stopListening();
		PlaylistFinder.unmountAll();
	}
}
