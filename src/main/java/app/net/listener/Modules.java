package app.net.listener;

import java.util.Hashtable;

/** The handlers for requests that are not a mount, by extension: a playlist for ".m3u". */
class Modules {
	static final String PLAYLIST = "playlist";
	private static final Hashtable<String, String> modules = new Hashtable<String, String>();

	static void init() {
		modules.put("m3u", PLAYLIST);
	}

	static String forName(String name) {
		// Same rule as MimeTypes: "list.M3U" gives "m3u", a playlist. No match gives null.
		return modules.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
	}
}
