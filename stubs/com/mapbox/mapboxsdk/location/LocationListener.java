// Stand-in for the Mapbox Android SDK 4.x LocationListener: told about each new location fix.
package com.mapbox.mapboxsdk.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
