package com.solvelia.mapdex;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's proximity alerts, which Robolectric's LocationManager does not keep (robolectric.properties
 * registers it). The phone keeps each alert that the app adds, from any context, until it is removed or expires;
 * a fix (Phone.fix) that enters an alert's radius sends its PendingIntent with KEY_PROXIMITY_ENTERING true, one that
 * leaves it sends false.
 */
@Implements(LocationManager.class)
public class ShadowPhoneLocationManager extends ShadowLocationManager {
    /**
     * Only the application's instance holds alerts; every call goes through phone(), whatever
     * context the app used.
     */
    private final List<Alert> alerts = new ArrayList<>();

    /**
     * inside starts false: a first fix inside sends entering true, and a first fix outside sends
     * nothing.
     */
    private static class Alert {
        double latitude;
        double longitude;
        float radius;
        long expiresAt;
        PendingIntent intent;
        boolean inside;
    }

    /** The phone's one location service: the application's. */
    private static ShadowPhoneLocationManager phone() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    @Implementation
    protected void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
        // Adding with an intent equal to an existing alert's replaces that alert.
        removeProximityAlert(intent);
        Alert alert = new Alert();
        alert.latitude = latitude;
        alert.longitude = longitude;
        alert.radius = radius;
        // A negative expiration never expires. Otherwise it is milliseconds from now on the
        // elapsed realtime clock.
        alert.expiresAt = expiration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expiration;
        alert.intent = intent;
        phone().alerts.add(alert);
    }

    @Implementation
    protected void removeProximityAlert(PendingIntent intent) {
        phone().alerts.removeIf(alert -> alert.intent.equals(intent));
    }

    @Override
    public void simulateLocation(Location location) {
        super.simulateLocation(location);
        List<Alert> alerts = phone().alerts;
        // Expired alerts go before any check; one checked exactly at expiresAt is kept.
        alerts.removeIf(alert -> alert.expiresAt < SystemClock.elapsedRealtime());
        // Iterates over a copy, because a cancelled intent removes its alert from the list
        // mid-loop.
        for (Alert alert : new ArrayList<>(alerts)) {
            float[] distance = new float[1];
            Location.distanceBetween(alert.latitude, alert.longitude, location.getLatitude(), location.getLongitude(), distance);
            // A fix exactly on the radius counts as inside.
            boolean inside = distance[0] <= alert.radius;
            if (inside != alert.inside) {
                alert.inside = inside;
                try {
                    alert.intent.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, inside));
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled intent ends its alert, as it would on the phone.
                    alerts.remove(alert);
                }
            }
        }
    }
}
