package app.net.listener;

import java.util.Hashtable;

/** Which request methods send a stream (source) and which receive one (listen). */
class Routes {
	static final String SOURCE = "source", LISTEN = "listen";
	private static final Hashtable<String, String> routes = new Hashtable<String, String>();

	static void init() {
		routes.put("SOURCE", SOURCE);
		routes.put("PUT", SOURCE);
		routes.put("GET", LISTEN);
	}

	static String get(String method) {
		// Compared upper-cased: "put" routes to source. Any other method gives null.
		return routes.get(method.toUpperCase());
	}
}
