/*
 * Runs the app's main screen: a map sized to part of the display, buttons that call, message,
 * email, open a site or Facebook page, or save a contact, and a weekly repeating alarm aimed at
 * the receiver class. onCreate sizes the map, offers the location settings when GPS is off, starts
 * the map fragment and builds a Google API client, wires every button to onClick and arms the
 * alarm. onStart connects the client and onConnected asks for location permission before centering
 * the camera on the last known fix. Actions that need runtime permissions go through the generated
 * permissions dispatcher, so onRequestPermissionsResult must keep forwarding results to it.
 */
package mx.zalbevo.onway_movil;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

import mx.zalbevo.onway_movil.config.GlobalString;
import mx.zalbevo.onway_movil.maps.CustomMapFragment;
import mx.zalbevo.onway_movil.maps.MapWrapperLayout;
import mx.zalbevo.onway_movil.util.Util;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends AppCompatActivity implements View.OnClickListener, MapWrapperLayout.OnDragListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{
    final String TAG = "MainActivity";
    ImageView btn_callOnWay;
    ScrollView mScrollView;
    Activity act;
    GlobalString globalString;
    GoogleMap map;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    /**
     * Zoom used when centering on the device's last known location, much closer than defaultZoom.
     */
    private float zoom = 17;
    /**
     * Set only by getLastLocation when the fused provider returns a fix; stays null otherwise.
     */
    private LatLng currentLatLng;

    /**
     * Where the camera starts in onMapReady, before any device location is known.
     */
    private final LatLng defaultLatLng = new LatLng(24.1196297,-101.3111256);
    private final float defaultZoom = 3.7f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        /** Initialize **/
        act = this;

        // Gives the map block 40% of the screen height, before the map fragment is looked up in
        // setupMap.
        resizeMap(0.40f);

        // Only a prompt: the positive button opens the system location settings and the negative
        // one just closes the dialog, so the screen loads either way.
        if(!Util.isGPSEnabled(this)){
            Util.showAlertDialog(getString(R.string.gps_disabled_title), getString(R. string.gps_disabled_message), R.drawable.ic_info_blue, this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            return;
                        }
                    }, getString(R.string.accept), getString(R.string.no));
        }

        mScrollView = findViewById(R.id.scrollView);

        /** Map setup **/
        setupMap();

        // Built after setupMap, so it is ready before any click handler that reads the site,
        // email, Facebook or contact values can run.
        globalString = new GlobalString(getApplication());

        /** Call on Way Button **/
        btn_callOnWay = findViewById(R.id.imgBtn_call);
        btn_callOnWay.setOnClickListener(this);


        /** Pie de Pagina **/
        findViewById(R.id.imgCorreo).setOnClickListener(this);
        findViewById(R.id.imgFB).setOnClickListener(this);
        findViewById(R.id.imgContact).setOnClickListener(this);

        findViewById(R.id.imgInfo).setOnClickListener(this);

        findViewById(R.id.btn_sendToWhatsapp).setOnClickListener(this);
        findViewById(R.id.onway_mx).setOnClickListener(this);

        Intent notifyIntent = new Intent(this, Reciever.class);
        // The same request code with flags 0 reuses an existing matching PendingIntent. Calling
        // setRepeating again on each onCreate replaces the earlier alarm instead of adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, GlobalString.NOTIFY_REQUEST_CODE_REMEMBER, notifyIntent, 0);
        // The first alarm fires seven days after this call; each later one follows a week after
        // the previous.
        AlarmManager am =(AlarmManager)getSystemService(Activity.ALARM_SERVICE);
        long firstTime = System.currentTimeMillis();
        firstTime += AlarmManager.INTERVAL_DAY*7; //Seven days in milisecond
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY*7, pendingIntent);
    }


    /**
     * Requires the layout to hold a CustomMapFragment with id map, or the cast yields null and the
     * next line fails. The map arrives later in onMapReady, and the client built here is connected
     * in onStart, so map and location may become ready in either order.
     */
    private void setupMap(){
        /** Maps Setup **/
        CustomMapFragment mapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.setOnDragListener(this);
        mapFragment.getMapAsync(this);

        Log.d(TAG, "setupMap");
        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        Log.d(TAG, "setupMap: mGoogleApiClient initialize");
    }

    private void sendToOnwaySite(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(globalString.getOnwaySite()));
        startActivity(i);
    }

    /**
     * The label is used for the clip and is also inserted into the copied_to_clipboard toast
     * through String.format.
     */
    private void copyToClipboard(String label, String toCopy) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, toCopy);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(act, String.format(getString(R.string.copied_to_clipboard), label), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the point at the camera's center, which follows the user's panning, or null until
     * onMapReady has stored the map.
     */
    private LatLng getMapLocation(){
        return map != null ? map.getCameraPosition().target : null;
    }

    private void showInfoDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act);
        // Inflated with a null parent, so layout parameters from the root of info_layout are not
        // applied.
        View dialogView = act.getLayoutInflater().inflate(R.layout.info_layout, null);

        dialogView.findViewById(R.id.onway_mx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToOnwaySite();
            }
        });

        dialogBuilder.setView(dialogView);
        // The listener is empty; the button only closes the dialog.
        dialogBuilder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void sendToWhatsapp() {
        LatLng mapLocation = getMapLocation();
        if(mapLocation != null){ /* Map loaded */
            copyToClipboard("coordenadas", GlobalString.getGoogleMapsLocationUrl(mapLocation));
        }
        PackageManager pm = getPackageManager();
        try {
            String number = getString(R.string.onway_whatsapp);
            // Throws NameNotFoundException when WhatsApp isn't installed
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

            Intent sendIntent =new Intent("android.intent.action.MAIN");
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(number)+"@s.whatsapp.net"); //phone number without "+" prefix
            startActivity(sendIntent);
        }
        catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(act,getString(R.string.whatsapp_isnt_installed) , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the call button, the WhatsApp button, the footer icons and the
        // info icon, all registered with this listener in onCreate.
        switch (v.getId()) {
            case R.id.imgBtn_call:
                callOnWay();
                break;
            case R.id.btn_sendToWhatsapp:
                sendToWhatsapp();
                break;
            case R.id.onway_mx:
                sendToOnwaySite();
                break;
            case R.id.imgFB:
                goToFacebook();
                break;
            case R.id.imgContact:
                addInContacts();
                break;
            case R.id.imgCorreo:
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("plain/text");
                it.putExtra(Intent.EXTRA_EMAIL, new String[]{globalString.getOnwayEmail()});
                it.putExtra(Intent.EXTRA_SUBJECT, "Contacto App");
                // The chooser lets the user choose which app sends the email, with the address and
                // subject already filled in.
                startActivity(Intent.createChooser(it, ""));
                break;
            case R.id.imgInfo:
                showInfoDialog();
                Log.e(TAG, "onClick: ");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the opening-hours dialog as a side effect whenever the check fails, so callers only
     * need the boolean result.
     */
    private boolean isOnWayWorking(){
        boolean isWorking = horarioDisponible();
        if (!isWorking)
            Util.showAlertDialog("Horario de Atención", "Nuestro horario de atención es de Lunes a Viernes de 9am a 7pm y Sabados de 9am a 2pm.", R.drawable.ic_error_red_24, this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, null, "Aceptar", "");
        return isWorking;
    }

    /**
     * Reads the full display size and takes a fraction of its height; for example, a height of
     * 1920 px with resize 0.40 gives 768 px for mapIncludeLayout.
     */
    private void resizeMap(float resize) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = (int) (size.y * resize);

        RelativeLayout mapIncludeLayout = findViewById(R.id.mapIncludeLayout);
        ViewGroup.LayoutParams params = mapIncludeLayout.getLayoutParams();
        params.height = height;
        mapIncludeLayout.setLayoutParams(params);
    }

    /**
     * Entry point for the call button: the dispatcher runs callOnWayPermissionDispatcher when
     * CALL_PHONE is granted, and otherwise asks for it, possibly showing showRationaleForCallPhone
     * first.
     */
    public void callOnWay() {
        MainActivityPermissionsDispatcher.callOnWayPermissionDispatcherWithCheck(this);
    }

    @NeedsPermission(Manifest.permission.CALL_PHONE)
    public void callOnWayPermissionDispatcher(){
        callOnwayWithPermission();
    }

    @SuppressWarnings("MissingPermission")
    private void callOnwayWithPermission(){
        if(isOnWayWorking()) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+getString(R.string.onway_cellphone)));
                startActivity(callIntent);
            } else {
                callOnWayWithoutPermission();
            }
        }
    }

    @SuppressWarnings("MissingPermission")
    private void callOnWayWithoutPermission(){
        if(isOnWayWorking()) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                callOnwayWithPermission();
            } else {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.onway_cellphone)));
                startActivity(callIntent);
            }
        }
    }

    @Override
    public void onDrag(MotionEvent motionEvent) {
        // Stops the enclosing ScrollView from taking over the touch stream, so a drag pans the map
        // instead of scrolling the page.
        if(mScrollView != null) mScrollView.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Hour comes from the "HH" pattern, 0 to 23, and day from Util.getDayOfWeek. Because && binds
     * tighter than ||, this reads (days 2 to 6 within the weekday hours) or (day 7 within the
     * Saturday hours). End bounds are exclusive: with bounds 9 and 19, hour 18 passes and hour 19
     * fails.
     */
    private boolean horarioDisponible(){
        int currHour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
        int currDay = Util.getDayOfWeek();

        return  (currDay >= 2 && currDay <= 6) && (currHour >= GlobalString.HORARIO_ATENCION_INICIO && currHour < GlobalString.HORARIO_ATENCION_FIN) ||
                (currDay == 7 && (currHour >= GlobalString.HORARIO_ATENCION_SAB_INICIO && currHour < GlobalString.HORARIO_ATENCION_SAB_FIN));
    }

    /**
     * Runs addInContactsWithPermission once both contact permissions are granted, after an
     * optional rationale dialog.
     */
    private void addInContacts(){
        MainActivityPermissionsDispatcher.addInContactsWithPermissionWithCheck(this);
    }

    @NeedsPermission({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    public void addInContactsWithPermission(){
        Util.addInContacts(this, globalString.getAppName(), globalString.getOnwayNumber(), globalString.getOnwayEmail());
    }

    private void setImageToView(ImageView iv, int id){
        iv.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), id));
    }

    private void goToFacebook(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Util.getAppIsInstalled(this, "com.facebook.katana")){
            i.setData(Uri.parse("fb://facewebmodal/f?href=" + globalString.getOnwayFacebook()));
        } else{
            i.setData(Uri.parse(globalString.getOnwayFacebook()));
        }
        startActivity(i);
    }

    /********************************/
    /** GoogleMaps Api Things    **/
    /********************************/

    @Override
    protected void onStart() {
        // Connecting here and disconnecting in onStop ties location updates to the visible
        // lifetime; each new connection triggers onConnected again.
        if (!mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();

        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "OnConnectedOverride: CallgetLastLocation");
        // Goes through the dispatcher so location permission is asked for, or confirmed, before
        // the last location is read.
        MainActivityPermissionsDispatcher.getLastLocationWithCheck(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Location services suspended. Please reconnect.");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "Location services Failed.");
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "OnMapReady");
        // Only shows the default view; if getLastLocation has already run with a null map, the
        // camera stays here and the my-location layer is not enabled until the client connects
        // again.
        map = googleMap;
        //Set map zoom
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, defaultZoom));
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void setMyLocation() {

        // Repeats the permission check so setMyLocationEnabled is reached only when at least one
        // location permission is held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "setMyLocation: Permisos denegados");
            return;
        }
        map.setMyLocationEnabled(true);

    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void getLastLocation(){
        Log.i(TAG, "Location services connected.");

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "setMyLocation: Permisos denegados");
            return;
        }

        // May return null, for example when no fix has been recorded yet, and in that case the
        // camera is not moved.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        Log.d(TAG, "mLastLocation: " + (mLastLocation == null?"null":mLastLocation.toString()));
        if(mLastLocation != null){
            currentLatLng =  new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            Log.d(TAG, "OnConnected "+currentLatLng.toString());
            if(map != null) //Maps already initialized
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoom));
        }

        // setMyLocation calls into map without a null check, so the dispatcher is only reached
        // once the map exists.
        if (map == null)
            return;
        MainActivityPermissionsDispatcher.setMyLocationWithCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void showRationaleForContacts(final PermissionRequest request) {
        Util.showAlertDialog(getString(R.string.permission_contacts_title), getString(R.string.permission_contacts), R.drawable.ic_info_blue, this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        request.proceed();
                    }
                }, null, getString(R.string.accept), "");
    }

    @OnPermissionDenied({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void showDeniedForContacts() {
        Toast.makeText(this, R.string.permission_contacts, Toast.LENGTH_SHORT).show();
        Util.addInContacts(this, globalString.getAppName(), globalString.getOnwayNumber(), globalString.getOnwayEmail());
    }


    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void showRationaleForCallPhone(final PermissionRequest request) {
        Util.showAlertDialog(getString(R.string.permission_callphone_title), getString(R.string.permission_callphone), R.drawable.ic_info_blue, this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        request.proceed();
                    }
                }, null, getString(R.string.accept), "");
    }

    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    void showDeniedForCallPhone() {
        callOnWayWithoutPermission();
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForLocation(final PermissionRequest request) {
        Util.showAlertDialog(getString(R.string.permission_location_title), getString(R.string.permission_location), R.drawable.ic_info_blue, this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        request.proceed();
                    }
                }, null, getString(R.string.accept), "");
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showDeniedForLocation() {
        Toast.makeText(this, R.string.permission_location, Toast.LENGTH_SHORT).show();
    }

}
