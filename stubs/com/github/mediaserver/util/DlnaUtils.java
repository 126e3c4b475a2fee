// Stand-in for the media server utilities (not on Maven Central): the 12-hex-digit UUID the server is started with,
// stable for an app.
package com.github.mediaserver.util;

import java.util.UUID;

import android.content.Context;

public class DlnaUtils {
    public static String creat12BitUUID(Context context) {
        return UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "").substring(0, 12);
    }
}
