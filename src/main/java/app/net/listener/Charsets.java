package app.net.listener;

import java.nio.charset.Charset;

/** The charset of HTTP request and header lines. */
class Charsets {
	static Charset HEADER;

	/**
	 * Must run before any header line is written or decoded; until then HEADER is null.
	 */
	static void init() {
		HEADER = Charset.forName("ISO-8859-1");
	}
}
