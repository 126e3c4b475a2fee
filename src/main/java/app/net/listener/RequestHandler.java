/*
 * Gives the fallback answers; sendPlaylist ends in send404 unless a subclass overrides it.
 */
package app.net.listener;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Answers a request; the base answer to anything is a 404.
 */
class RequestHandler {

	public void sendPlaylist(HttpResponse out, Hashtable headerData, Vector keyValues) throws IOException {
		send404(out);
	}

	/**
	 * Closes the socket after the body, so nothing can be written to the response afterwards.
	 */
	public void send404(HttpResponse out) throws IOException {
		out.writeLine(Templates.STATUS_404);
		out.writeLine("Connection: close");
		out.writeLine(Headers.CONTENT_TYPE + ": text/plain");
		out.writeLine("");
		out.writeLine(Templates.BODY_404);
		out.flush();
		out.close();
	}
}
