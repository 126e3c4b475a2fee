/*
 * Maps a Transfer-Encoding value to a decoder that wraps the body stream: identity passes it
 * through and chunked strips the chunk framing. get treats a missing header as identity and
 * returns null for anything else, which the session answers with 400.
 */
package app.net.listener;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/** The transfer encodings a source's body may come in, each giving the plain bytes. */
class Encodings {
	interface Decoder {
		InputStream decode(InputStream in) throws IOException;
	}

	private static final Hashtable<String, Decoder> decoders = new Hashtable<String, Decoder>();

	static void init() {
		decoders.put("identity", new Decoder() {
			public InputStream decode(InputStream in) {
				return in;
			}
		});
		decoders.put("chunked", new Decoder() {
			public InputStream decode(InputStream in) {
				return new Chunked(in);
			}
		});
	}

	/** The decoder for a Transfer-Encoding value (none: identity), or null when it is not supported. */
	static Decoder get(String name) {
		return decoders.get(name == null ? "identity" : name.trim().toLowerCase());
	}

	static class Chunked extends FilterInputStream {
		private long left = 0;
		private boolean done = false;

		Chunked(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (done)
				return -1;
			// A new chunk starts once the last one is used up: the CRLF closing the previous chunk
			// arrives as an empty line and is skipped, and the hex size is read without any ";"
			// extension. A size of 0 or an end of stream ends the body, and trailers are left
			// unread.
			if (left == 0) {
				String size = ClientSession.readLine(in);
				if (size != null && size.isEmpty())
					size = ClientSession.readLine(in);
				if (size == null || (left = Long.parseLong(size.split(";")[0].trim(), 16)) == 0) {
					done = true;
					return -1;
				}
			}
			int n = in.read(b, off, (int) Math.min(len, left));
			if (n > 0)
				left -= n;
			return n;
		}
	}
}
