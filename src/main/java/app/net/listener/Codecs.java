package app.net.listener;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/** The codecs a source may send, told by the first packet of its first Ogg page. */
class Codecs {
	private static final Hashtable<String, String> magics = new Hashtable<String, String>();

	static void init() {
		magics.put("\u0001vorbis", "vorbis");
		magics.put("Speex   ", "speex");
	}

	/** The codec of a first page's body, or null. */
	static String identify(byte[] body) {
		String start = new String(body, 0, Math.min(body.length, 8), StandardCharsets.ISO_8859_1);
		for (Map.Entry<String, String> magic : magics.entrySet())
			if (start.startsWith(magic.getKey()))
				return magic.getValue();
		return null;
	}
}
