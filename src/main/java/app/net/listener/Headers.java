package app.net.listener;

/** The header names the sessions read and write (read ones in lower case). */
class Headers {
	static String AUTHORIZATION, CONTENT_LENGTH, TRANSFER_ENCODING, EXPECT, CONTENT_TYPE, DESCRIPTION;

	/**
	 * Read names are lower case because ClientSession lower-cases names before storing them.
	 */
	static void init() {
		AUTHORIZATION = "authorization";
		CONTENT_LENGTH = "content-length";
		TRANSFER_ENCODING = "transfer-encoding";
		EXPECT = "expect";
		CONTENT_TYPE = "Content-Type";
		DESCRIPTION = "ice-description";
	}
}
