/* Stand-in for Google Play services (maps and location), which needs the Play services app. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
