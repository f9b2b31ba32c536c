/* Stand-in for Google Play services (maps and location), which needs the Play services app. */
package com.google.android.gms.common;

public class ConnectionResult {
}
