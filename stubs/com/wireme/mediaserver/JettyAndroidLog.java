// Stand-in for the WireMe media server classes (not on Maven Central), written from DlnaServer's calls: the Jetty 8 logger DlnaServer installs, writing to Android's log.
package com.wireme.mediaserver;

import org.eclipse.jetty.util.log.Logger;

import android.util.Log;

public class JettyAndroidLog implements Logger {
    private static final String TAG = "Jetty";
    private boolean debug = false;

    public String getName() { return TAG; }

    private static String format(String msg, Object... args) {
        StringBuilder out = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int at = msg.indexOf("{}", start);
            if (at < 0)
                break;
            out.append(msg, start, at).append(arg);
            start = at + 2;
        }
        return out.append(msg.substring(start)).toString();
    }

    public void warn(String msg, Object... args) { Log.w(TAG, format(msg, args)); }

    public void warn(Throwable thrown) { Log.w(TAG, thrown); }

    public void warn(String msg, Throwable thrown) { Log.w(TAG, msg, thrown); }

    public void info(String msg, Object... args) { Log.i(TAG, format(msg, args)); }

    public void info(Throwable thrown) { Log.i(TAG, "", thrown); }

    public void info(String msg, Throwable thrown) { Log.i(TAG, msg, thrown); }

    public boolean isDebugEnabled() { return debug; }

    public void setDebugEnabled(boolean enabled) { debug = enabled; }

    public void debug(String msg, Object... args) { if (debug) Log.d(TAG, format(msg, args)); }

    public void debug(Throwable thrown) { if (debug) Log.d(TAG, "", thrown); }

    public void debug(String msg, Throwable thrown) { if (debug) Log.d(TAG, msg, thrown); }

    public Logger getLogger(String name) { return this; }

    public void ignore(Throwable ignored) { debug(ignored); }
}
