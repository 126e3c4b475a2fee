/*
 * Shows an information dialog that can't be cancelled when this activity is opened directly, and
 * closes the activity once the user taps OK.
 */
package com.seldetra.serversultimate.packa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ServerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because setCancelable(false) stops back presses and outside taps from dismissing the
        // dialog, the OK button is the only path to finish().
        new AlertDialog.Builder(this).setTitle("Information").setMessage("This servers pack can only be started from the main app described in the description from this servers pack.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
        }).setCancelable(false).create().show();
    }

}
