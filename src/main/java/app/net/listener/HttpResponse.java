package app.net.listener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The answer to one client: header lines, then any bytes of a stream.
 */
class HttpResponse {

	private final Socket socket;
	final OutputStream out;

	HttpResponse(Socket socket) throws IOException {
		this.socket = socket;
		out = socket.getOutputStream();
	}

	void writeLine(String line) throws IOException {
		// Every line gets CRLF and is encoded with Charsets.HEADER, so Charsets.init must have
		// run.
		out.write((line + "\r\n").getBytes(Charsets.HEADER));
	}

	void write(byte[] data) throws IOException {
		out.write(data);
	}

	void flush() throws IOException {
		out.flush();
	}

	/**
	 * Closes the whole socket, input included; a failure to close is ignored.
	 */
	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
