/*
 * Takes a one-shot reading of the device's last known position, trying the network provider first
 * and using GPS only when no fix exists yet. The constructor runs getLocation at once, which
 * registers this object for updates and stores the result in lastLocation. The coordinate getters
 * read from that stored fix. The update callbacks are empty, so the fix changes only when
 * getLocation is called again. stopListening unregisters the listener.
 */
package location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import app.common.Logger;

public class GpsTracker extends Service implements LocationListener {

    private final Context context;
    private final String tag = GpsTracker.class.getSimpleName();
    /**
     * Provider flags from the latest getLocation call; canUseLocation becomes true once either
     * provider is on and nothing here resets it.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean canUseLocation = false;

    /**
     * Stays null when no enabled provider had a last known location; it keeps its value across
     * later getLocation calls.
     */
    Location lastLocation;
    double latitude;
    double longitude;

    protected LocationManager locationManager;

    public GpsTracker(Context context) {
        this.context = context;
        getLocation();
    }

    public double getLatitude() {

        // Reset to 0 first, so callers get 0 rather than an old value when there is no fix.
        latitude = 0;
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }

        return latitude;
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {

        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            Logger.debug(tag, "isGPSEnabled: " + gpsEnabled + " , isNetworkEnabled: " + networkEnabled);

            // With both providers off, canUseLocation and lastLocation keep whatever earlier calls
            // left in them.
            if (!gpsEnabled && !networkEnabled) {
                Logger.debug(tag, "gps , 네트워크 사용 불가일때");
            } else {
                canUseLocation = true;

                // 1. Using Network
                if (networkEnabled) {
                    Logger.debug(tag, "Network 사용 가능일때");
                    // Zero minimum time and distance; the result used here comes only from
                    // getLastKnownLocation just below.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            Logger.debug(tag, "isNetworkEnabled -> lat : " + latitude + "  lon : " + longitude);
                        }
                    }
                }

                // 2. Using GPS
                if (gpsEnabled) {
                    Logger.debug(tag, "GPS 사용 가능일때");
                    // GPS is tried only while lastLocation is null, so a network fix, or a fix
                    // kept from an earlier call, skips the GPS step entirely.
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

                        if (locationManager != null) {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                                Logger.debug(tag, "isGPSEnabled -> lat : " + latitude + "  lon : " + longitude);
                            }
                        }
                    }
                }
            }

        } catch (SecurityException e) {
            // A missing location permission ends up here, and the coordinate fields keep their
            // earlier values.
            Logger.error(tag, "getLocation SecurityException : " + e);
        } catch (Exception e) {
            Logger.error(tag, "getLocation Exception : " + e);
            // Other failures zero the coordinate fields, but lastLocation is still returned as it
            // stood.
            latitude = 0;
            longitude = 0;
        }

        return lastLocation;

    }

    /**
     * Like getLatitude, this yields 0 when there is no fix.
     */
    public double getLongitude() {
        longitude = 0;
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }

        return longitude;
    }

    public void stopListening() {
        // The null check covers a getLocation that failed before the manager was obtained.
        if (locationManager != null) {
            locationManager.removeUpdates(GpsTracker.this);
        }

    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients get no interface.
        return null;
    }
}
