/*
 * Answers a playlist request by trying the stored name with an ogg ending, then an spx ending.
 * When either is found, it writes a one-line playlist of urlPrefix plus that name; otherwise it
 * sends a 404.
 */
package app.net.listener;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

class PlaylistHandler extends RequestHandler {

	String encodedName = null;

	PlaylistHandler(String name) {
		encodedName = name;
	}

	@Override
	public void sendPlaylist(HttpResponse out, Hashtable headerData, Vector keyValues) throws IOException {
		// replace the last three characters with "ogg", falling back to "spx"
		byte[] nameBuffer = encodedName.getBytes();
		// For example, track.mp3 becomes track.ogg. The name needs at least three bytes, or the
		// indexing throws.
		nameBuffer[nameBuffer.length - 1] = 'g';
		nameBuffer[nameBuffer.length - 2] = 'g';
		nameBuffer[nameBuffer.length - 3] = 'o';
		String name = new String(nameBuffer);
		PlaylistFinder pf = PlaylistFinder.find(name);

		if (pf == null) {
			nameBuffer[nameBuffer.length - 1] = 'x';
			nameBuffer[nameBuffer.length - 2] = 'p';
			nameBuffer[nameBuffer.length - 3] = 's';
			name = new String(nameBuffer);
			pf = PlaylistFinder.find(name);
		}

		if (pf != null) {
			out.writeLine("HTTP/1.0 200 OK");
			out.writeLine("Connection: close");
			out.writeLine("Content-Type: audio/x-mpegurl");
			out.writeLine("");
			out.writeLine(ConnectionListener.urlPrefix + name);
			out.flush();
			out.close();
		} else {
			send404(out);
		}
	}
}
