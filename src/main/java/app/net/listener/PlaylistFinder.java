package app.net.listener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A mounted stream: the header pages a source sent first, and the listeners that get its live pages.
 */
class PlaylistFinder {

	/**
	 * Keyed by mount name without the leading "/".
	 */
	private static final Hashtable<String, PlaylistFinder> mounts = new Hashtable<String, PlaylistFinder>();

	final String name;
	final String codec;
	private final ByteArrayOutputStream headerPages = new ByteArrayOutputStream();
	private boolean headersDone = false;
	private final ArrayList<HttpResponse> listeners = new ArrayList<HttpResponse>();

	private PlaylistFinder(String name, String codec) {
		this.name = name;
		this.codec = codec;
	}

	/** The mounted stream of that name (no leading "/"), or null. */
	static PlaylistFinder find(String mount) {
		return mounts.get(mount);
	}

	/** Mounts a source's stream; null when the name is already in use. */
	static synchronized PlaylistFinder mount(String name, String codec) {
		if (mounts.containsKey(name))
			return null;
		PlaylistFinder pf = new PlaylistFinder(name, codec);
		mounts.put(name, pf);
		return pf;
	}

	static void unmountAll() {
		// Iterates a copy because unmount removes entries from mounts.
		for (PlaylistFinder pf : new ArrayList<PlaylistFinder>(mounts.values()))
			pf.unmount();
	}

	synchronized void unmount() {
		mounts.remove(name);
		for (HttpResponse listener : listeners)
			listener.close();
		listeners.clear();
	}

	/** A new listener gets the header pages first, then each live page. */
	synchronized void addListener(HttpResponse listener) throws java.io.IOException {
		listener.write(headerPages.toByteArray());
		listener.flush();
		listeners.add(listener);
	}

	/** One Ogg page from the source: the pages before the first one with a granule position are the headers. */
	synchronized void addPage(byte[] page, long granule) {
		// Granule <= 0 includes -1, no position. After the first positive one, every page goes
		// live, even with granule 0.
		if (!headersDone && granule <= 0) {
			headerPages.write(page, 0, page.length);
			return;
		}
		headersDone = true;
		// A copy, since a listener whose write fails is closed and removed inside the loop.
		for (HttpResponse listener : new ArrayList<HttpResponse>(listeners)) {
			try {
				listener.write(page);
				listener.flush();
			} catch (Exception e) {
				listener.close();
				listeners.remove(listener);
			}
		}
	}
}
