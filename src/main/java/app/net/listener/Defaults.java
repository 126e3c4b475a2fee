package app.net.listener;

/** The defaults of a session: the user a source logs in as, and how long a request may take to arrive. */
class Defaults {
	static String SOURCE_USER;
	static int REQUEST_TIMEOUT;

	/**
	 * REQUEST_TIMEOUT is in milliseconds for Socket.setSoTimeout: 30000 is 30 s.
	 */
	static void init() {
		SOURCE_USER = "source";
		REQUEST_TIMEOUT = 30000;
	}
}
