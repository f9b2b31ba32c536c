/*
 * Stateless static helpers over Android system services, dialogs and intents. Each call stands
 * alone and keeps nothing between calls, and the ones that touch the system need a Context.
 */
package mx.zalbevo.onway_movil.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;

import java.util.Calendar;

import mx.zalbevo.onway_movil.R;

/**
 * Static helpers shared by the screen and the reminder receiver.
 */
public class Util {

    public static boolean isGPSEnabled(Context ctx) {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Reports only the GPS provider, so the result is false while GPS is off even if network
        // location is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The negative button is added only when a listener for it is given.
     */
    public static void showAlertDialog(String title, String message, int iconRes, Context ctx,
                                       DialogInterface.OnClickListener positiveListener,
                                       DialogInterface.OnClickListener negativeListener,
                                       String positiveText, String negativeText) {
        // show() at the end builds and displays the dialog in one step, so ctx must be able to
        // host a window, as an Activity can.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setPositiveButton(positiveText, positiveListener);
        // With a null negative listener, negativeText goes unused and the dialog has a single
        // button.
        if (negativeListener != null)
            builder.setNegativeButton(negativeText, negativeListener);
        builder.show();
    }

    /**
     * Today as Calendar numbers it: 1 is Sunday, 7 is Saturday.
     */
    public static int getDayOfWeek() {
        // Calendar.getInstance uses the default time zone at call time, which is why
        // ContactActionsTest can pick the weekday by moving TimeZone.setDefault.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Opens the system's new-contact screen filled in, so it needs no contacts permission.
     */
    public static void addInContacts(Context ctx, String name, String phone, String email) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        // startActivity throws ActivityNotFoundException if no app handles the insert action, and
        // nothing here catches it.
        ctx.startActivity(intent);
    }

    public static boolean getAppIsInstalled(Context ctx, String packageName) {
        try {
            // Flags 0 request no extra package details, because only whether the lookup throws
            // matters.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name ends here and yields false.
            return false;
        }
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }
}
