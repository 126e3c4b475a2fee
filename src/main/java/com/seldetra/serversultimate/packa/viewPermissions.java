/*
 * Asks for the external-storage read and write permissions that aren't yet granted, then finishes
 * without waiting for the answer. Below API level 21, it finishes without asking.
 */
package com.seldetra.serversultimate.packa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class viewPermissions extends Activity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppBaseTheme);
        super.onCreate(savedInstanceState);

        // requestPermissions is an API 23 method. On API 21 and 22, its absence raises an Error,
        // which the outer catch of Exception or Error absorbs.
        if (Build.VERSION.SDK_INT < 21) {
            finish();
            return;
        }

        try {
            ArrayList<String> reqPermissions = new ArrayList<String>();
            if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED)
                reqPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED)
                reqPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            try {
                // The list is sent even when empty. Request code 9 goes unread, since this
                // activity finishes without handling a result.
                requestPermissions(reqPermissions.toArray(new String[0]), 9);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception | Error e) {
        }
        finish();
    }
}
