// Stand-in for androidx.core's NotificationCompat under its obfuscated name `g` (androidx is not on Maven Central):
// the builder b_2 hands on to the framework's Notification.Builder, with only the calls ServiceNotifier makes.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;

public class g {

    public static class b_2 {
        private final Notification.Builder builder;

        public b_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** Title. */
        public b_2 b(CharSequence title) { builder.setContentTitle(title); return this; }

        /** Text. */
        public b_2 a(CharSequence text) { builder.setContentText(text); return this; }

        /** Small icon. */
        public b_2 b(int icon) { builder.setSmallIcon(icon); return this; }

        /** Priority. */
        @SuppressWarnings("deprecation")
        public b_2 c(int priority) { builder.setPriority(priority); return this; }

        /** Channel. */
        public b_2 a(String channelId) { builder.setChannelId(channelId); return this; }

        /** When. */
        public b_2 a(long when) { builder.setWhen(when); return this; }

        /** Ongoing. */
        public b_2 a(boolean ongoing) { builder.setOngoing(ongoing); return this; }

        /** Its meaning can't be told from its callers: does nothing. */
        public b_2 b(boolean unknown) { return this; }

        /** Its meaning can't be told from its callers: does nothing. */
        public b_2 a(int unknown) { return this; }

        /** An action. */
        public b_2 a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(new Notification.Action.Builder(Icon.createWithResource("", icon), title, intent).build());
            return this;
        }

        /** The content intent. */
        public b_2 a(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        /** Build. */
        public Notification a() { return builder.build(); }
    }
}
