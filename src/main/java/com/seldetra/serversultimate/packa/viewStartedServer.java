/*
 * Starts serviceAll with the launching intent's extras, then finishes immediately, so the activity
 * acts only as an entry point.
 */
package com.seldetra.serversultimate.packa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class viewStartedServer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Both Exception and Error are caught, so finish() is still reached if starting the
            // service fails.
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(viewStartedServer.this, serviceAll.class);
            intent.putExtras(getIntent().getExtras());
            startService(intent);
        } catch (Exception e) {
            Log.e("serversultimatesp", "error", e);
        } catch (Error e) {
        }
        finish();
    }

}
