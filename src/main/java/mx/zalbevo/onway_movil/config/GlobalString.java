/*
 * Holds notification ids, permission request codes and fixed hour values as constants, and reads
 * app strings from resources. Most getters use a static Context that every constructor overwrites,
 * so an instance must be built before calling them. The overloads that take a Context work without
 * one.
 */
package mx.zalbevo.onway_movil.config;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;

import mx.zalbevo.onway_movil.R;

public class GlobalString {

    public static final int
            NOTIFY_REQUEST_CODE_FIREBASE = 154253,
            NOTIFY_REQUEST_CODE_REMEMBER = 154252,
            PERMISSION_REQUEST_CALL_PHONE = 1,
            PERMISSION_REQUEST_CONTACTS = 2,

            HORARIO_ATENCION_INICIO = 9,
            HORARIO_ATENCION_FIN = 19,
            HORARIO_ATENCION_SAB_INICIO = 9,
            HORARIO_ATENCION_SAB_FIN = 14;

    /**
     * Joins the coordinates with a comma using default double formatting; for example, latitude
     * 19.5 and longitude -99.25 give q=19.5,-99.25.
     */
    public static String getGoogleMapsLocationUrl(LatLng latLng) {
        return "http://maps.google.com/maps?q=" + latLng.latitude + "," + latLng.longitude;
    }


    // Context shared by the static getters, set by the constructors.
    static Context ctx;
    /**
     * The last constructed instance wins, since every constructor writes the same static field.
     */
    public GlobalString(Context ctx) {
        this.ctx = ctx;
    }
    /**
     * Stores the application context rather than the passed Application object.
     */
    public GlobalString(Application app) {
        this.ctx = app.getApplicationContext();
    }

    public String[] getFrasesOnway() {
        return getFrasesOnway(ctx);
    }
    public static String[] getFrasesOnway(Context ctx) {
        return ctx.getResources().getStringArray(R.array.frases_onway);
    }

    public static String getOnwayNumber() {
        return getStringRes(R.string.onway_cellphone);
    }

    public static String getOnwayFacebook() {
        return getStringRes(R.string.onway_facebook);
    }

    public static String getAppName(Context ctx) {
        return ctx.getResources().getString(R.string.app_name);
    }

    public static String getAppName() {
        return getAppName(ctx);
    }

    public static String getOnwayEmail() {
        return getStringRes(R.string.onway_email);
    }

    public static String getOnwaySite() {
        return getStringRes(R.string.onway_site_url);
    }


    /*** Helpers */
    private static Resources getRes() {
        // Throws NullPointerException while ctx is still null, that is, before any GlobalString
        // has been constructed.
        return ctx.getResources();
    }
    private static String getStringRes(int res_id) {
        return getRes().getString(res_id);
    }
}
