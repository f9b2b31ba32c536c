/*
 * Robolectric tests that build MainActivity under different GPS, permission and last-location
 * setups and check its state after start-up: layout, click handlers, the GPS dialog, the map
 * camera and the location permission flow. setUp only turns GPS on. Each test changes that or
 * grants permissions before calling start(), because the activity reads them while it is set up.
 * clickLatestDialog is shared with ContactActionsTest to press a button on the newest alert dialog
 * and let posted work run.
 */
package mx.zalbevo.onway_movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Jobs 1 to 4: start, GPS off, map, my location. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both location permissions, which are granted or reported together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Context context;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsFromLauncher() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolves the launcher's activity from the manifest and requires it to be MainActivity or
        // a subclass; asSubclass throws ClassCastException otherwise.
        Class<? extends MainActivity> activityClass = Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // The map area is 40% of the display height, truncated: a display 1920 pixels tall gives
        // 768.
        assertEquals((int) (size.y * 0.40f), activity.findViewById(R.id.mapIncludeLayout).getLayoutParams().height);
        for (int id : new int[]{R.id.imgBtn_call, R.id.btn_sendToWhatsapp, R.id.onway_mx, R.id.imgCorreo,
                R.id.imgFB, R.id.imgContact, R.id.imgInfo})
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        // GPS is on: no dialog asks for it.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void gpsOffAsksToTurnItOn() {
        // GPS is off and the permissions are granted, so the only dialog at start is the one
        // asking to turn GPS on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);

        MainActivity activity = start();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system's location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A fresh activity shows the dialog again. Its negative button only closes it, starts
        // nothing, and leaves the screen's handlers in place.
        activity = start();
        Dialog dialog = clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.imgBtn_call).hasOnClickListeners());
    }

    @Test
    public void mapStartsOnDefaultViewAndKeepsItsDrags() throws Exception {
        MainActivity activity = start();
        // No location permission is granted here, so the camera stays on the default view:
        // 24.1196297, -101.3111256 at zoom 3.7, compared exactly.
        CameraPosition camera = activity.map.getCameraPosition();
        assertEquals(24.1196297, camera.target.latitude, 0);
        assertEquals(-101.3111256, camera.target.longitude, 0);
        assertEquals(3.7f, camera.zoom, 0);

        // A move is sent to the map fragment's root view, and the test expects the screen's drag
        // handling to stop the scroll view from intercepting touches.
        activity.getSupportFragmentManager().findFragmentById(R.id.map).getView()
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        // Read by reflection because ViewGroup has no public getter for this bit, which
        // requestDisallowInterceptTouchEvent(true) sets.
        Field groupFlags = ViewGroup.class.getDeclaredField("mGroupFlags");
        groupFlags.setAccessible(true);
        int disallowIntercept = 0x80000; // ViewGroup.FLAG_DISALLOW_INTERCEPT
        assertTrue((groupFlags.getInt(activity.findViewById(R.id.scrollView)) & disallowIntercept) != 0);
    }

    @Test
    public void lastKnownLocationMovesTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The only last-known fix is a network one with the current time, so it is the location
        // the activity should use.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(19.4326);
        location.setLongitude(-99.1332);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        MainActivity activity = start();
        CameraPosition camera = activity.map.getCameraPosition();
        assertEquals(19.4326, camera.target.latitude, 0);
        assertEquals(-99.1332, camera.target.longitude, 0);
        // A known location gives zoom 17, against 3.7 for the default view.
        assertEquals(17f, camera.zoom, 0);
        assertTrue(activity.map.isMyLocationEnabled());
    }

    @Test
    public void locationWithoutPermissionAsksAndToastsOnDenial() {
        // With the rationale flag set, start-up shows an explaining dialog first, and its positive
        // button makes the request.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity activity = start();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;

        // Both location results are reported as denied.
        activity.onRequestPermissionsResult(requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.permission_location), ShadowToast.getTextOfLatestToast());
        // The denial is final: no rationale or prompt for the same permissions follows it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An unchanged request code shows that no new request was made, and the camera kept the
        // default latitude.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(24.1196297, activity.map.getCameraPosition().target.latitude, 0);
    }

    /**
     * Fails if no dialog was shown, and the cast fails for a dialog that is not the support
     * AlertDialog. Idling the main looper lets the click's posted work, such as starting an
     * activity, finish before the caller checks.
     */
    static Dialog clickLatestDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
