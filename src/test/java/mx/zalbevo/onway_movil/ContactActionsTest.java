/*
 * Robolectric tests that press each contact control on the main screen and check the intent,
 * dialog or toast that results. setUp turns GPS on and grants location before building the
 * activity, so no start-up dialog or location prompt is pending when a test begins. click runs the
 * main looper so that posted work finishes before it reads the next started activity. The
 * office-hours cases steer the clock by shifting the default time zone, and restoreZone puts the
 * zone back after each test.
 */
package mx.zalbevo.onway_movil;

import static mx.zalbevo.onway_movil.MainActivityTest.clickLatestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Jobs 5 to 11: the contact actions on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {
    /**
     * Expected data of both web-site intents: the one from the link button and the one from the
     * link inside the info dialog.
     */
    private static final String SITE = "http://www.onway.mx";

    /**
     * JUnit builds a new instance for each test, so this is read before any setClock call in that
     * test, and restoreZone resets to it.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With GPS on, the activity opens no dialog asking to turn GPS on.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Granted before the activity starts, so it makes no location permission request at
        // start-up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    /** Moves the default time zone so that it is now half past the hour on that day of the week. */
    private static void setClock(int dayOfWeek, int hour) {
        // The UTC calendar starts at now and is moved to the wanted weekday and hour within the
        // same week, so offset = wanted - now and the local clock in the new zone reads the wanted
        // time. For example, if now is Wednesday 10:00 UTC and Monday 8 is asked for, wanted is
        // that week's Monday 08:30 and the offset is about -2 days 1.5 hours. The gap stays under
        // 604,800,000 ms, so it fits the int cast.
        long now = System.currentTimeMillis();
        Calendar wanted = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        wanted.setTimeInMillis(now);
        wanted.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        wanted.set(Calendar.HOUR_OF_DAY, hour);
        wanted.set(Calendar.MINUTE, 30);
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now), "Test"));
    }

    private Intent click(int id) {
        // Idling the main looper runs whatever the click posted. getNextStartedActivity then takes
        // the next started intent off Robolectric's queue, or returns null when none was started.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void callsOnlyInOfficeHours() {
        // Granted so that a click in office hours starts ACTION_CALL at once, without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Each row is the weekday, the hour and whether a call goes out. The pairs bracket the
        // edges: Monday opens between 8:30 and 9:30, Friday closes between 18:30 and 19:30,
        // Saturday closes between 13:30 and 14:30, and Sunday 12:30 is closed.
        Object[][] cases = {
                {Calendar.MONDAY, 8, false}, {Calendar.MONDAY, 9, true}, {Calendar.FRIDAY, 18, true},
                {Calendar.FRIDAY, 19, false}, {Calendar.SATURDAY, 13, true}, {Calendar.SATURDAY, 14, false},
                {Calendar.SUNDAY, 12, false}};
        for (Object[] c : cases) {
            setClock((Integer) c[0], (Integer) c[1]);
            Intent intent = click(R.id.imgBtn_call);
            if ((Boolean) c[2]) {
                assertEquals(Intent.ACTION_CALL, intent.getAction());
                assertEquals("tel:5500000000", intent.getDataString());
            } else {
                // Outside office hours no activity starts, and a titled dialog is shown instead.
                assertNull(intent);
                TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
                assertEquals("Horario de Atención", title.getText().toString());
                // Closes this case's dialog before the next case runs.
                clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
            }
        }
    }

    @Test
    public void dialsWhenCallPermissionIsDenied() {
        // Tuesday 12:30 is inside office hours, and CALL_PHONE is not granted in this test, so the
        // click asks for it.
        setClock(Calendar.TUESDAY, 12);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(R.id.imgBtn_call).getAction());
        // The denial is fed in directly because no system dialog answers under Robolectric. The
        // screen then falls back to ACTION_DIAL, which needs no permission.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:5500000000", intent.getDataString());
    }

    @Test
    public void sendsMapCentreToWhatsapp() {
        // Without com.whatsapp installed, the click starts nothing and only shows a toast.
        assertNull(click(R.id.btn_sendToWhatsapp));
        assertEquals(app.getString(R.string.whatsapp_isnt_installed), ShadowToast.getTextOfLatestToast());

        // Once the package manager knows the package, the click copies a maps link of the map
        // centre to the clipboard and opens the chat. The map has not moved, so the link carries
        // the default centre.
        shadowOf(app.getPackageManager()).addPackage("com.whatsapp");
        Intent intent = click(R.id.btn_sendToWhatsapp);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("http://maps.google.com/maps?q=24.1196297,-101.3111256",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Se copiaron las coordenadas al portapapeles", ShadowToast.getTextOfLatestToast());
        assertEquals("com.whatsapp.Conversation", intent.getComponent().getClassName());
        // The jid is the call number 5500000000 with the prefix 521 in front, followed by
        // @s.whatsapp.net.
        assertEquals("5215500000000@s.whatsapp.net", intent.getStringExtra("jid"));
    }

    @Test
    public void mailsOnway() {
        // Mail goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent itself.
        Intent chooser = click(R.id.imgCorreo);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contacto@onway.mx", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Contacto App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void opensFacebookInItsAppWhenInstalled() {
        // Without the Facebook app, the page URL opens as it is.
        assertEquals("https://www.facebook.com/onway.mx", click(R.id.imgFB).getDataString());

        shadowOf(app.getPackageManager()).addPackage("com.facebook.katana");
        Intent intent = click(R.id.imgFB);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/onway.mx", intent.getDataString());
    }

    @Test
    public void opensWebSite() {
        Intent intent = click(R.id.onway_mx);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(SITE, intent.getDataString());
    }

    @Test
    public void infoDialogLinksToWebSite() {
        // The info button only shows a dialog, and that dialog holds its own onway_mx link, so the
        // view is looked up on the dialog.
        assertNull(click(R.id.imgInfo));
        ShadowDialog.getLatestDialog().findViewById(R.id.onway_mx).performClick();
        assertEquals(SITE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void addsContactWithOrWithoutPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // With both contact permissions held, the click opens the prefilled insert screen at once.
        assertNewContact(click(R.id.imgContact));

        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Once the permissions are denied, the click requests them first.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(R.id.imgContact).getAction());
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denial shows a toast and still ends on the same insert screen.
        assertEquals(app.getString(R.string.permission_contacts), ShadowToast.getTextOfLatestToast());
        assertNewContact(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Checks the prefilled insert intent: the action and the name, phone and email extras for the
     * OnWay contact.
     */
    private static void assertNewContact(Intent intent) {
        assertEquals(ContactsContract.Intents.Insert.ACTION, intent.getAction());
        assertEquals("OnWay", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5500000000", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("contacto@onway.mx", intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }
}
