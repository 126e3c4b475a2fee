/*
 * Serves one accepted connection: handle reads the request line and headers under a timeout, then
 * routes by method and path. A SOURCE or PUT request is checked against Basic credentials and its
 * body decoded. The first Ogg page's body decides the codec before the name is mounted, and every
 * page is then passed to the mount. A GET for a .m3u name goes to PlaylistHandler, a GET for a
 * mounted name is attached to that mount as a listener, and anything else gets a 404. The helper
 * classes' init methods must have run first, since their fields and tables stay empty or null
 * until then.
 */
package app.net.listener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One client's request: a source sending its stream to a mount, a listener getting a mount's stream,
 * a playlist, or else a 404.
 */
class ClientSession {

	/**
	 * Shared by every session; OggServer.start sets it, and authorized compares logins against it.
	 */
	static String sourcePassword = "";
	static String description = "";

	private final Socket socket;

	ClientSession(Socket socket) {
		this.socket = socket;
	}

	void handle() throws IOException {
		// Bounds how long a client may take to send its request; both streaming branches later set
		// this to zero.
		socket.setSoTimeout(Defaults.REQUEST_TIMEOUT);
		InputStream in = new BufferedInputStream(socket.getInputStream());
		HttpResponse out = new HttpResponse(socket);
		// A closed connection gives a null line, which String.valueOf turns into "null"; that
		// splits into one part and is answered with 400.
		String[] request = String.valueOf(readLine(in)).split(" ");
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// Names are lower-cased so the Headers constants match; a line without a colon, or
		// starting with one, is skipped, and a repeated header keeps its last value.
		for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		if (request.length < 2) {
			answer(out, Templates.STATUS_400);
			return;
		}
		String path = request[1];
		Vector<String> keyValues = new Vector<String>();
		// The query is kept as raw, undecoded pairs; e.g. "/list.m3u?a=1&b" gives path "/list.m3u"
		// and the entries "a=1" and "b".
		if (path.contains("?")) {
			for (String keyValue : path.substring(path.indexOf('?') + 1).split("&"))
				keyValues.add(keyValue);
			path = path.substring(0, path.indexOf('?'));
		}
		String name = path.startsWith("/") ? path.substring(1) : path;
		String route = Routes.get(request[0]);

		if (Routes.SOURCE.equals(route)) {
			receiveSource(name, headers, in, out);
		} else if (Routes.LISTEN.equals(route) && Modules.PLAYLIST.equals(Modules.forName(name))) {
			new PlaylistHandler(name).sendPlaylist(out, headers, keyValues);
		} else {
			PlaylistFinder pf = Routes.LISTEN.equals(route) ? PlaylistFinder.find(name) : null;
			if (pf == null) {
				new RequestHandler().send404(out);
				return;
			}
			// A listener stays connected for as long as the mount lives, so the request timeout
			// must be lifted before it is attached.
			socket.setSoTimeout(0);
			out.writeLine(Templates.STATUS_200);
			out.writeLine(Headers.CONTENT_TYPE + ": " + MimeTypes.get(name));
			out.writeLine("Connection: close");
			if (description != null && !description.isEmpty())
				out.writeLine(Headers.DESCRIPTION + ": " + description);
			out.writeLine("");
			// From here the mount owns the response and closes it on unmount; handle returns
			// without closing the socket.
			pf.addListener(out);
		}
	}

	private void receiveSource(String name, Hashtable<String, String> headers, InputStream in, HttpResponse out) throws IOException {
		if (!authorized(headers.get(Headers.AUTHORIZATION))) {
			out.writeLine(Templates.STATUS_401);
			out.writeLine("WWW-Authenticate: Basic realm=\"source\"");
			answer(out, null);
			return;
		}
		Encodings.Decoder decoder = Encodings.get(headers.get(Headers.TRANSFER_ENCODING));
		if (decoder == null) {
			answer(out, Templates.STATUS_400);
			return;
		}
		if ("100-continue".equalsIgnoreCase(headers.get(Headers.EXPECT))) {
			out.writeLine(Templates.STATUS_100);
			out.writeLine("");
			out.flush();
		}
		socket.setSoTimeout(0);
		InputStream body = decoder.decode(in);
		// The body then ends after that many bytes even while the socket stays open; a non-numeric
		// value throws NumberFormatException.
		if (headers.containsKey(Headers.CONTENT_LENGTH))
			body = new LimitedStream(body, Long.parseLong(headers.get(Headers.CONTENT_LENGTH)));
		DataInputStream pages = new DataInputStream(body);

		byte[][] page = null;
		try {
			page = readPage(pages);
		} catch (IOException e) {
			// not Ogg: refused below as a stream it can't serve
		}
		String codec = page == null ? null : Codecs.identify(page[1]);
		if (codec == null) {
			answer(out, Templates.STATUS_415);
			return;
		}
		PlaylistFinder pf = PlaylistFinder.mount(name, codec);
		if (pf == null) {
			answer(out, Templates.STATUS_409);
			return;
		}
		out.writeLine(Templates.STATUS_200);
		out.writeLine("");
		out.flush();
		try {
			while (page != null) {
				pf.addPage(page[0], granule(page[0]));
				page = readPage(pages);
			}
		} finally {
			pf.unmount();
			out.close();
		}
	}

	/**
	 * Only the Basic scheme is accepted, in any case; the decoded text must equal user:password
	 * exactly, and invalid Base64 counts as a refusal.
	 */
	private boolean authorized(String authorization) {
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6))
			return false;
		try {
			String login = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), Charsets.HEADER);
			return login.equals(Defaults.SOURCE_USER + ":" + sourcePassword);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** One Ogg page as {whole page, body}, or null at the end of the stream. */
	private static byte[][] readPage(DataInputStream in) throws IOException {
		// The 27-byte header's last byte gives the segment count; the body size is the sum of
		// those entries, so a table of 255 and 10 means 265 bytes.
		byte[] header = new byte[27];
		try {
			in.readFully(header);
		} catch (EOFException e) {
			return null;
		}
		if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S')
			throw new IOException("not an Ogg page");
		byte[] segments = new byte[header[26] & 0xff];
		in.readFully(segments);
		int size = 0;
		for (byte segment : segments)
			size += segment & 0xff;
		byte[] body = new byte[size];
		in.readFully(body);
		ByteArrayOutputStream whole = new ByteArrayOutputStream(27 + segments.length + size);
		whole.write(header);
		whole.write(segments);
		whole.write(body);
		return new byte[][] { whole.toByteArray(), body };
	}

	/**
	 * The granule position is the little-endian 64-bit field in bytes 6 to 13, so the loop starts
	 * at the most significant byte, 13.
	 */
	private static long granule(byte[] page) {
		long granule = 0;
		for (int i = 13; i >= 6; i--)
			granule = (granule << 8) | (page[i] & 0xff);
		return granule;
	}

	private static void answer(HttpResponse out, String status) throws IOException {
		if (status != null)
			out.writeLine(status);
		out.writeLine("Connection: close");
		out.writeLine("");
		out.flush();
		out.close();
	}

	/** A line ended by CRLF or LF, or null at the end of the stream. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		// Each byte becomes one char under ISO-8859-1; an end of stream after some bytes returns
		// them without trimming a trailing CR.
		while ((c = in.read()) != '\n') {
			if (c < 0)
				return line.size() == 0 ? null : line.toString("ISO-8859-1");
			line.write(c);
		}
		String text = line.toString("ISO-8859-1");
		return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
	}

	private static class LimitedStream extends java.io.FilterInputStream {
		private long left;

		LimitedStream(InputStream in, long length) {
			super(in);
			left = length;
		}

		@Override
		public int read() throws IOException {
			if (left <= 0)
				return -1;
			left--;
			return in.read();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (left <= 0)
				return -1;
			int n = in.read(b, off, (int) Math.min(len, left));
			if (n > 0)
				left -= n;
			return n;
		}
	}
}
