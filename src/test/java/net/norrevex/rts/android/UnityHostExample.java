/*
 * Drives a full permission round on one Robolectric activity: it makes the four PermissionGranter
 * calls in order, answers the request the grant call starts, then prints every message logged
 * under the "Unity" tag and the data URI of the settings page that was opened. The main looper is
 * idled after grantPermission and gotoInstallDetails so that work queued on the main thread has
 * run before the started activities are read.
 */
package net.norrevex.rts.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import net.norrevex.rts.android.permissiongranter.PermissionGranter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: opens an activity, as Unity's player activity would be, and makes the four
 * PermissionGranter calls for -Dpermission (android.permission.CAMERA by default), answering the
 * system's permission request as a user who allows it. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        String permission = System.getProperty("permission", "android.permission.CAMERA");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionGranter.checkSelfPermission(activity, permission);
        PermissionGranter.shouldShowRequestPermissionRationale(activity, permission);
        PermissionGranter.grantPermission(activity, permission);
        // Without this idle, no request has been started yet and the read below gets nothing back.
        shadowOf(Looper.getMainLooper()).idle();

        // The request shows up as an activity started for result, and its intent is kept so the
        // answer below is matched to it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Granting in the shadow application makes later permission checks agree with the allowed
        // answer.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        // The names and results arrays are parallel, so index 0 pairs the permission with
        // PERMISSION_GRANTED.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { permission })
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] { PackageManager.PERMISSION_GRANTED }));
        PermissionGranter.gotoInstallDetails(activity, permission);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Permission: " + permission);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received: " + item.msg);
        }
        // This is the settings intent from gotoInstallDetails, and its data string is "package:"
        // followed by the app's package name.
        System.out.println("Settings page opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
