/*
 * Runs the pack's activities under Robolectric to check three things: app resources resolve,
 * ServerActivity opens with an information dialog and finishes once its positive button is
 * pressed, and viewPermissions asks for both storage permissions and then finishes.
 */
package com.seldetra.serversultimate.packa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    public void resourcesAreLoaded() {
        assertEquals("com.seldetra.serversultimate.packa",
                RuntimeEnvironment.getApplication().getString(R.string.package_name));
    }

    @Test
    public void serverActivityShowsItsInformationDialog() {
        ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
        // The dialog is taken from the shadow's record of the last alert dialog shown, since the
        // activity exposes no reference to it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.startsWith("This servers pack can only be started from the main app"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper, so the finish it triggers has
        // happened before it is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewPermissionsAsksForStoragePermissions() {
        viewPermissions activity = Robolectric.buildActivity(viewPermissions.class).setup().get();
        // Reads the last permission request the shadow recorded; both permissions must come in
        // that one request and in this order.
        String[] asked = Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        assertTrue(activity.isFinishing());
    }
}
