/*
 * Routes four MainActivity actions through a runtime-permission check. Each ...WithCheck method
 * does one of three things: it runs the action at once if every permission in its set is held,
 * hands the activity a rationale request object, or asks the system directly under a fixed request
 * code. The system's answer comes back through onRequestPermissionsResult, which maps that code
 * back to the action or to the matching denial callback. Rationale request objects reach the
 * activity through a weak reference. Their proceed re-issues the same request, and their cancel
 * reports denial. No state is kept between calls beyond the constant tables.
 */
package mx.zalbevo.onway_movil;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  /**
   * Request codes are the only link between a system result and the action to resume, so each must
   * stay distinct. The two location codes differ even though their permission sets are equal,
   * which lets a result resume setMyLocation or getLastLocation separately.
   */
  private static final int REQUEST_CALLONWAYPERMISSIONDISPATCHER = 0;

  private static final int REQUEST_ADDINCONTACTSWITHPERMISSION = 1;

  private static final int REQUEST_SETMYLOCATION = 2;

  private static final int REQUEST_GETLASTLOCATION = 3;

  /**
   * Permission sets per action. A check passes only when every string in the array is granted, so
   * the contacts action needs both read and write.
   */
  private static final String[] PERMISSION_CALLONWAYPERMISSIONDISPATCHER = new String[]{"android.permission.CALL_PHONE"};

  private static final String[] PERMISSION_ADDINCONTACTSWITHPERMISSION = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};

  private static final String[] PERMISSION_SETMYLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private static final String[] PERMISSION_GETLASTLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private MainActivityPermissionsDispatcher() {
  }

  /**
   * If the permission is already held, the call runs immediately. If the rationale flag is set,
   * the activity gets a request object that it must later proceed or cancel. Otherwise the system
   * dialog opens and the action waits for onRequestPermissionsResult with code 0.
   */
  static void callOnWayPermissionDispatcherWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLONWAYPERMISSIONDISPATCHER)) {
      target.callOnWayPermissionDispatcher();
    } else {
      // This branch makes no system request itself; nothing further happens until the activity
      // calls proceed or cancel on the object it receives.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLONWAYPERMISSIONDISPATCHER)) {
        target.showRationaleForCallPhone(new CallOnWayPermissionDispatcherPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CALLONWAYPERMISSIONDISPATCHER, REQUEST_CALLONWAYPERMISSIONDISPATCHER);
      }
    }
  }

  /**
   * Same flow as the call check, with the contacts pair and code 1; if only one of the two is
   * held, the check fails and the full pair is requested.
   */
  static void addInContactsWithPermissionWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ADDINCONTACTSWITHPERMISSION)) {
      target.addInContactsWithPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ADDINCONTACTSWITHPERMISSION)) {
        target.showRationaleForContacts(new AddInContactsWithPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_ADDINCONTACTSWITHPERMISSION, REQUEST_ADDINCONTACTSWITHPERMISSION);
      }
    }
  }

  /**
   * Both location checks share showRationaleForLocation, so the request object passed in decides
   * which action resumes: here setMyLocation under code 2.
   */
  static void setMyLocationWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SETMYLOCATION)) {
      target.setMyLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SETMYLOCATION)) {
        target.showRationaleForLocation(new SetMyLocationPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SETMYLOCATION, REQUEST_SETMYLOCATION);
      }
    }
  }

  /**
   * Identical to setMyLocationWithCheck except that it resumes getLastLocation and uses code 3.
   */
  static void getLastLocationWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLASTLOCATION)) {
      target.getLastLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETLASTLOCATION)) {
        target.showRationaleForLocation(new GetLastLocationPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GETLASTLOCATION, REQUEST_GETLASTLOCATION);
      }
    }
  }

  /**
   * Codes outside 0 to 3 match no case and are ignored. For each known code, a target SDK below 23
   * means the grant array is not relied on alone: the permission is rechecked and denial is
   * reported if it is missing. Otherwise the action runs only if every entry of grantResults is
   * granted. Example: code 2 with both location results granted calls setMyLocation, while one
   * denied calls showDeniedForLocation.
   */
  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLONWAYPERMISSIONDISPATCHER:
      // With target SDK 22 and CALL_PHONE not held, the denial callback fires and the return skips
      // reading grantResults, so denial is reported once.
      if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLONWAYPERMISSIONDISPATCHER)) {
        target.showDeniedForCallPhone();
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.callOnWayPermissionDispatcher();
      } else {
        target.showDeniedForCallPhone();
      }
      break;
      case REQUEST_ADDINCONTACTSWITHPERMISSION:
      if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ADDINCONTACTSWITHPERMISSION)) {
        target.showDeniedForContacts();
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.addInContactsWithPermission();
      } else {
        target.showDeniedForContacts();
      }
      break;
      case REQUEST_SETMYLOCATION:
      if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SETMYLOCATION)) {
        target.showDeniedForLocation();
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.setMyLocation();
      } else {
        target.showDeniedForLocation();
      }
      break;
      case REQUEST_GETLASTLOCATION:
      if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLASTLOCATION)) {
        target.showDeniedForLocation();
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getLastLocation();
      } else {
        target.showDeniedForLocation();
      }
      break;
    }
  }

  /**
   * Handed to the activity's rationale UI. It holds the activity weakly so a pending dialog does
   * not keep a destroyed activity reachable, and both methods do nothing once the activity has
   * been collected.
   */
  private static final class CallOnWayPermissionDispatcherPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private CallOnWayPermissionDispatcherPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      // Re-issues the same request with the same code, so the result still routes through case 0
      // of onRequestPermissionsResult.
      ActivityCompat.requestPermissions(target, PERMISSION_CALLONWAYPERMISSIONDISPATCHER, REQUEST_CALLONWAYPERMISSIONDISPATCHER);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      // Cancelling goes straight to the denial callback without asking the system.
      target.showDeniedForCallPhone();
    }
  }

  /**
   * Same pattern as the call request, for the contacts pair and code 1.
   */
  private static final class AddInContactsWithPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private AddInContactsWithPermissionPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_ADDINCONTACTSWITHPERMISSION, REQUEST_ADDINCONTACTSWITHPERMISSION);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForContacts();
    }
  }

  /**
   * The two location request classes both report cancel through showDeniedForLocation and differ
   * only in their request code: 2 here and 3 in the next class.
   */
  private static final class SetMyLocationPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private SetMyLocationPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SETMYLOCATION, REQUEST_SETMYLOCATION);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForLocation();
    }
  }

  private static final class GetLastLocationPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private GetLastLocationPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GETLASTLOCATION, REQUEST_GETLASTLOCATION);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForLocation();
    }
  }
}
