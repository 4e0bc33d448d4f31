/*
 * Tests each PermissionGranter entry point on its own Robolectric activity and reads the answers
 * back from messages logged under the "Unity" tag. Permission requests appear as activities
 * started for result and are answered by hand through answerRequest. The main looper must be idled
 * before answerRequest so that the request has been started.
 */
package net.norrevex.rts.android.permissiongranter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionGranterTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * JUnit builds a new instance for each test, so every test gets a freshly set-up activity, and
     * the controller can later take it through destruction.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the Unity GameObject, read from the Unity stand-in's log. */
    private static List<String> answers() {
        // Idling first lets any answer posted to the main thread reach the log before it is read.
        idle();
        return ShadowLog.getLogsForTag("Unity").stream()
                .map(log -> log.msg.replace("PermissionGranter.permissionRequestCallbackInternal", ""))
                .collect(Collectors.toList());
    }

    /** Answers the fragment's permission request with the given results. */
    private void answerRequest(int... results) {
        // Fails with a NullPointerException if nothing was started for result, which happens when
        // this runs before idle() or twice for one request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { CAMERA })
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void checkSelfPermissionAnswersWhetherGranted() {
        PermissionGranter.checkSelfPermission(activity, CAMERA);
        // Granting between the two calls shows that each check reads the current state, giving
        // FALSE and then TRUE.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionGranter.checkSelfPermission(activity, CAMERA);
        assertEquals(Arrays.asList("(FALSE)", "(TRUE)"), answers());
    }

    @Test
    public void shouldShowRequestPermissionRationaleAnswersWhatTheSystemSays() {
        // Only CAMERA is flagged, so RECORD_AUDIO falls back to false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionGranter.shouldShowRequestPermissionRationale(activity, CAMERA);
        PermissionGranter.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
        assertEquals(Arrays.asList("(TRUE)", "(FALSE)"), answers());
    }

    @Test
    public void grantPermissionAsksTheSystemAndRemovesItsFragment() {
        PermissionGranter.grantPermission(activity, CAMERA);
        idle();
        answerRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("(PERMISSION_GRANTED)"), answers());
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void grantPermissionDeniesOnceOnEmptyResultsOrADestroyedActivity() {
        PermissionGranter.grantPermission(activity, CAMERA);
        idle();
        // An empty results array must still produce exactly one PERMISSION_DENIED.
        answerRequest();
        assertEquals(Arrays.asList("(PERMISSION_DENIED)"), answers());

        // No request is answered after destruction, so the second denial comes from the grant call
        // itself.
        controller.pause().stop().destroy();
        PermissionGranter.grantPermission(activity, CAMERA);
        assertEquals(Arrays.asList("(PERMISSION_DENIED)", "(PERMISSION_DENIED)"), answers());
    }

    @Test
    public void gotoInstallDetailsOpensThisAppsSettingsPage() {
        // The permission argument plays no part in the checks below, and only the app's package
        // appears in the URI.
        PermissionGranter.gotoInstallDetails(activity, "camera");
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void belowApi23EveryPermissionIsGrantedAtInstall() {
        // Setting SDK_INT to 22 sends PermissionGranter down its pre-23 path, where answers come
        // back without any request being started.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        PermissionGranter.checkSelfPermission(activity, CAMERA);
        PermissionGranter.shouldShowRequestPermissionRationale(activity, CAMERA);
        PermissionGranter.grantPermission(activity, CAMERA);
        // PERMISSION_GRANTED arrives even though answerRequest was never called.
        assertEquals(Arrays.asList("(TRUE)", "(FALSE)", "(PERMISSION_GRANTED)"), answers());
    }
}
