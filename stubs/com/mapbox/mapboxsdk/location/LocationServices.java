// Stand-in for the Mapbox Android SDK 4.x LocationServices: hands on to Android's LocationManager
// (GPS provider) for fixes and passes each fix to its listeners.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One instance per application context. Fixes arrive on the main looper.
 */
public class LocationServices {

    private static Context instanceContext;
    private static LocationServices instance;

    private final Context context;
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Location lastLocation;

    private final android.location.LocationListener androidListener =
            new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onFix(location);
                }
            };

    private LocationServices(Context context) {
        this.context = context;
    }

    /**
     * The instance for this context's application; a different application gets a fresh instance.
     */
    public static synchronized LocationServices getLocationServices(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (instance == null || instanceContext != appContext) {
            instanceContext = appContext;
            instance = new LocationServices(appContext);
        }
        return instance;
    }

    public void addLocationListener(LocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts (true) or stops (false) GPS updates from Android's LocationManager. Missing location
     * permission is ignored: no updates then arrive.
     */
    public void toggleGPS(boolean enableGPS) {
        LocationManager manager = getAndroidLocationManager();
        if (manager == null) {
            return;
        }
        try {
            if (enableGPS) {
                // This asks Android's GPS provider directly; the SDK's LocationServices gets its
                // fixes through the LOST fused-location library instead.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, androidListener,
                        Looper.getMainLooper());
            } else {
                manager.removeUpdates(androidListener);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission, or no GPS provider: nothing to listen to.
        }
    }

    /**
     * The last fix received, else Android's last known GPS then network location, else null.
     */
    public Location getLastLocation() {
        Location location = lastLocation;
        if (location != null) {
            return location;
        }
        LocationManager manager = getAndroidLocationManager();
        if (manager == null) {
            return null;
        }
        location = lastKnown(manager, LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private void onFix(Location location) {
        lastLocation = location;
        for (LocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private LocationManager getAndroidLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
