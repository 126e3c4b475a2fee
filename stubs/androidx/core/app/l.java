// Stand-in for androidx.core's TaskStackBuilder under its obfuscated name `l` (androidx is not on Maven Central):
// hands on to the framework's TaskStackBuilder, with only the calls ServiceNotifier makes.
package androidx.core.app;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class l {
    private final TaskStackBuilder builder;

    private l(Context context) {
        builder = TaskStackBuilder.create(context);
    }

    /** Create. */
    public static l a(Context context) { return new l(context); }

    /** Add the parent stack of an activity class. */
    public l a(Class<?> activity) { builder.addParentStack(activity); return this; }

    /** Add an intent. */
    public l a(Intent intent) { builder.addNextIntent(intent); return this; }

    /** The PendingIntent. */
    public PendingIntent a(int requestCode, int flags) { return builder.getPendingIntent(requestCode, flags); }
}
