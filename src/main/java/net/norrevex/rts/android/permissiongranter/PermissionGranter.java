/*
 * Bridges Android runtime permission checks and requests to Unity. The check, rationale and grant
 * methods return nothing; each answers by calling UnityPlayer.UnitySendMessage with one string,
 * always to the same game object and method. The check and rationale methods reply TRUE or FALSE,
 * and grantPermission replies PERMISSION_GRANTED or PERMISSION_DENIED. Below API 23 (M), where
 * permissions are fixed at install time, these methods answer as granted, or as no rationale
 * needed, without asking the system. A grant request goes through a temporary headless fragment
 * that asks in onStart, relays the result, then removes itself.
 */
package net.norrevex.rts.android.permissiongranter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionGranter {

    /**
     * UnitySendMessage finds its receiver by GameObject name, so a rename here must be matched in
     * the Unity scene.
     */
    private static final String UNITY_CALLBACK_GAMEOBJECT_NAME = "PermissionGranter";
    private static final String UNITY_CALLBACK_METHOD_NAME = "permissionRequestCallbackInternal";

    /**
     * Replies used only by grantPermission. The two query methods send RESULT_TRUE or RESULT_FALSE
     * to the same callback instead.
     */
    private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
    private static final String PERMISSION_DENIED = "PERMISSION_DENIED";

    private static final String RESULT_TRUE = "TRUE";
    private static final String RESULT_FALSE = "FALSE";

    /**
     * The system echoes this code back in onRequestPermissionsResult, and results with any other
     * code are ignored there.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 111;

    /**
     * Replies TRUE if the permission is held or the OS is below API 23, otherwise FALSE. The work
     * is posted to the UI thread, so the reply arrives after this method has returned.
     */
    public static void checkSelfPermission(Activity activity, final String permission) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("PermissionGranter", "checkSelfPermission : " + permission);
                // Before API 23 permissions are granted at install, so there is nothing to check
                // at runtime.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Log.i("PermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
                    UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_CALLBACK_METHOD_NAME, RESULT_TRUE);
                }
                else if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("PermissionGranter", RESULT_FALSE);
                    UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_CALLBACK_METHOD_NAME, RESULT_FALSE);
                }
                else {
                    Log.i("PermissionGranter", RESULT_TRUE);
                    UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_CALLBACK_METHOD_NAME, RESULT_TRUE);
                }
            }
        });
    }

    /**
     * Replies TRUE only on API 23+ when the system says an explanation should be shown, typically
     * after an earlier denial. It always replies FALSE below API 23.
     */
    public static void shouldShowRequestPermissionRationale(Activity activity, final String permission) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("PermissionGranter", "shouldShowRequestPermissionRationale" + permission);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Log.i("PermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
                    UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_CALLBACK_METHOD_NAME, RESULT_FALSE);
                }
                else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    Log.i("PermissionGranter", RESULT_TRUE);
                    UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_CALLBACK_METHOD_NAME, RESULT_TRUE);
                }
                else {
                    Log.i("PermissionGranter", RESULT_FALSE);
                    UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                            UNITY_CALLBACK_METHOD_NAME, RESULT_FALSE);
                }
            }
        });
    }

    /**
     * Runs on the calling thread, not posted to the UI thread. The system dialog appears only
     * later, once the added fragment starts.
     */
    public static void grantPermission(Activity activity, final String permission) {

        Log.i("PermissionGranter", "grantPermission " + permission);

        // Returning here skips creating the fragment, because there is nothing to request on old
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i("PermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                    UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
            return;
        }

        try {
            // The platform android.app FragmentManager matches the android.app.Fragment subclass
            // built below.
            final FragmentManager fragmentManager = activity.getFragmentManager();

            // Headless fragment that asks for the permission once started.
            final Fragment fragment = new Fragment() {
                @Override
                public void onStart() {
                    // Fragment requires the super call, and throws if it is missing.
                    super.onStart();
                    Log.i("PermissionGranter", "fragment start");
                    // Asking in onStart rather than at construction waits until the fragment is
                    // attached to the activity. Only one permission is sent per request.
                    requestPermissions(new String[] { permission }, PERMISSIONS_REQUEST_CODE);
                }

                @Override
                public void onRequestPermissionsResult(int requestCode,
                                                       String[] permissions,
                                                       int[] grantResults) {
                    Log.i("PermissionGranter", "onRequestPermissionsResult");
                    // Ignores results from any request that was not made by this helper.
                    if (requestCode != PERMISSIONS_REQUEST_CODE) { return; }

                    // Put the result back to the unity.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.i("PermissionGranter", PERMISSION_GRANTED);
                        UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                                UNITY_CALLBACK_METHOD_NAME, PERMISSION_GRANTED);
                    } else {
                        // Reached on a real denial and also when grantResults is empty, which the
                        // system reports for an interrupted request.
                        Log.i("PermissionGranter", PERMISSION_DENIED);
                        UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                                UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
                    }

                    // Remove this fragment
                    final FragmentTransaction removeTransaction = fragmentManager.beginTransaction();
                    // Each call adds its own fragment, so removing it after replying stops spent
                    // fragments from piling up in the activity.
                    removeTransaction.remove(this);
                    removeTransaction.commit();
                }
            };

            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Container id 0 attaches the fragment with no view. The commit is asynchronous, so
            // onStart, and with it the request, happens later.
            transaction.add(0, fragment);
            transaction.commit();
        } catch(Exception e) {
            // Any failure, for example committing after the activity saved its state, is reported
            // as PERMISSION_DENIED so the Unity side still gets a reply.
            Log.w("[PermissionGranter]", String.format("Unable to request permission: %s", e.getMessage()));
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME,
                    UNITY_CALLBACK_METHOD_NAME, PERMISSION_DENIED);
        }
    }

    /**
     * Opens the system settings screen for this app, where the user can change permissions by
     * hand. The detail argument is only logged, and no reply is sent to Unity.
     */
    public static void gotoInstallDetails(final Activity currentActivity, final String detail) {
        Log.i("PermissionGranter", "gotoInstallDetails " + detail + "," + currentActivity.getPackageName());

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The package URI selects this app's own details page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + currentActivity.getPackageName()));
                currentActivity.startActivity(intent);
            }
        });
    }
}
