package app.net.listener;

import java.util.Hashtable;

/** The content type a listener gets for a mount, by the mount's extension. */
class MimeTypes {
	private static final Hashtable<String, String> types = new Hashtable<String, String>();

	static void init() {
		types.put("ogg", "application/ogg");
		types.put("spx", "audio/ogg");
	}

	static String get(String name) {
		// The extension is the text after the last dot; "live" is looked up whole and gives
		// octet-stream.
		String type = types.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		return type == null ? "application/octet-stream" : type;
	}
}
