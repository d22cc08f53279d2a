/*
 * Hosts the Cordova web view and passes activity lifecycle callbacks to a set of service managers
 * created in onCreate. It also tracks whether the app is online. A connectivity broadcast receiver
 * drives connectivityChanged, which combines the wifi and mobile link state with a
 * server-reachability flag, pauses or resumes offline map downloads on transitions, and notifies
 * the services on a background thread. When the server is marked unreachable, a scheduled HEAD
 * request polls the first configured server every 10 seconds until it connects. Location updates
 * are relayed to every service in the same way.
 */
package com.solvelia.android.library;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.solvelia.android.library.cordovaplugin.event.networkconnection.ServerConnectivityDidChange;
import com.solvelia.android.library.info.AppInfo;
import com.solvelia.android.library.offline.OfflineMapManager;
import com.solvelia.android.library.offline.TMOfflineRegionManager;
import com.solvelia.android.library.permissions.PermissionsManager;
import com.solvelia.android.library.receivers.SolveLiaBroadcastReceiver;
import com.solvelia.android.library.utils.TLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.engine.SolveLiaWebView;
import org.json.JSONException;

import solvelia.com.library.android.cordova.R;

public abstract class CordovaActivity extends org.apache.cordova.CordovaActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final int LAUNCH_CAUSE_UNKNOWN = 0;
    public static final int LAUNCH_FROM_NOTIFICATION = 1;

    public static final String INTENT_LAUNCH_CAUSE_KEY = "ca_launch_cause";

    /**
     * Services that receive the forwarded callbacks. Because it is a HashSet, the order in which
     * they are called is not defined, and a manager added twice is kept only once.
     */
    private final Set<SolveliaServiceManager> serviceManagers = new HashSet<>();


    /**
     * Guards isConnected, isWifiMode and hasServerConnectivity. connectivityChanged and
     * setHasServerConnectivity write them (the latter also from the polling thread), and isOnline
     * and isWifiMode read them.
     */
    private final Object connectivityLock = new Object();
    private boolean isConnected = false;
    private boolean isWifiMode = false;
    /**
     * True until the first connectivityChanged call, so updateMapboxDownloads does not treat the
     * first reading at startup as an online/offline transition.
     */
    private boolean isInitialConnectivityCheck = true;
    /**
     * Starts true, so the network links alone decide isConnected until a server failure is
     * reported.
     */
    private boolean hasServerConnectivity = true;

    /**
     * Created lazily by checkServerConnectivity and null until the server is first reported
     * unreachable. It is replaced whenever a shut-down instance is found.
     */
    private ScheduledExecutorService serverConnectivityChecker;
    private SolveLiaWebView webView;
    private RelativeLayout.LayoutParams params;
    private PermissionsManager permissionsManager;
    private LocationManager locationManager;
    private MapManager mapManager;
    private ViewManager buttonManager;
    private SolveLiaBroadcastReceiver receiver;
    private OfflineMapManager offlineManager;
    private Intent lastLaunchIntent = null;
    /**
     * volatile, so a callback stored on one thread is visible to readers on another thread without
     * locking.
     */
    private volatile CallbackContext cordovaCallback;
    private SignatureCanvasManager signatureCanvasManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so consumers can see how the activity was started. onNewIntent replaces it and
        // clearLaunchIntent drops it.
        lastLaunchIntent = getIntent();

        // Log any crashes with Raygun
        RaygunClient.Init(getApplicationContext());
        RaygunClient.AttachExceptionHandler();
        setContentView(R.layout.cordova_activity);
        loadUrl(launchUrl);
        NewRelic.withApplicationToken("YOUR_NEW_RELIC_APPLICATION_TOKEN").start(this.getApplication());

        // Set up the different classes handling state and providing cordova plugins
        permissionsManager = new PermissionsManager(this);
        locationManager = new LocationManager(this);
        mapManager = new MapManager(this);
        buttonManager = new ViewManager(this);
        offlineManager = new OfflineMapManager(this, new TMOfflineRegionManager(this));
        signatureCanvasManager = new SignatureCanvasManager(this);

        // NotificationBroadcastReceiver is held only in this set and has no field or getter of its
        // own.
        serviceManagers.addAll(Arrays.asList(
                permissionsManager,
                locationManager,
                mapManager,
                buttonManager,
                offlineManager,
                signatureCanvasManager,
                new NotificationBroadcastReceiver(this)
        ));

        // Each manager receives the saved state, which is null on a fresh start.
        for (SolveliaServiceManager service : serviceManagers) {
            service.onCreate(savedInstanceState);
        }
    }

    @Override
    public void createViews() {
        // Get the existing set up webView and create a layout for it and the various buttons
        webView = (SolveLiaWebView) appView.getView();
        // findViewById(R.id.mainview) needs the cordova_activity layout, which onCreate sets
        // before calling loadUrl. The engine's view is sized to fill that layout.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setId(R.id.solvelia_web_view);
        webView.setLayoutParams(params);
        ((RelativeLayout) findViewById(R.id.mainview)).addView(webView);
        // A transparent background lets other views in the same layout show through behind the web
        // view.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.requestFocusFromTouch();
    }

    @Override
    public void onResume() {
        super.onResume();
        for (SolveliaServiceManager service : serviceManagers) {
            service.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (SolveliaServiceManager service : serviceManagers) {
            service.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (SolveliaServiceManager service : serviceManagers) {
            service.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        // Services are torn down after the parent's onDestroy. LocationManager uses this callback
        // to remove its listener.
        super.onDestroy();

        for (SolveliaServiceManager service : serviceManagers) {
            service.onDestroy();
        }

        // receiver is set only by registerNetworkReceiver, so this check covers activities that
        // never registered one.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // Shutting down stops further periodic server checks.
        if (serverConnectivityChecker != null) {
            serverConnectivityChecker.shutdown();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lastLaunchIntent = intent;
    }

    /**
     * After this call getLastLaunchIntent returns null until the next onNewIntent.
     */
    public void clearLaunchIntent() {
        lastLaunchIntent = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        for (SolveliaServiceManager service : serviceManagers) {
            service.onSaveInstanceState(outState);
        }
    }

    /**
     * If the activity started from a user event, such as a notification, we want to keep the reference for consumers
     */
    public Intent getLastLaunchIntent() {
        return lastLaunchIntent;
    }

    /**
     * Registers broadcast receiver to monitor network connectivity changes
     */
    public void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new SolveLiaBroadcastReceiver(this);
        registerReceiver(receiver, filter);
        TLog.d(TAG, "Broadcast Receiver set up");

        // Runs one evaluation immediately so the state is set without waiting for a broadcast.
        // This first call also clears isInitialConnectivityCheck.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityChanged(connMgr);
    }

    public void connectivityChanged(ConnectivityManager connectivityManager) {
        TLog.d(TAG, "Connectivity Change Broadcast");


        // Queried by type. Either value can be null on a device without that kind of network.
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device without wifi has no wifi network info.
        boolean newConnected = wifi != null && wifi.isConnected();
        if (mobile != null) {
            newConnected = newConnected || mobile.isConnected();
        }
        // Online needs both a wifi or mobile link and a reachable server. For example, with wifi
        // up and hasServerConnectivity false, newConnected is false while newWifiMode is true.
        newConnected = newConnected && hasServerConnectivity;
        // Wifi mode ignores server reachability.
        boolean newWifiMode = wifi != null && wifi.isConnected();

        // Receives the previous isConnected before it is overwritten below, so it can detect the
        // edge. This read happens outside connectivityLock.
        updateMapboxDownloads(isConnected, newConnected);

        // Only notify services if the connectivity state really changed.
        boolean didStateChange = false;
        synchronized (connectivityLock) {
            // The comparison and the write happen under one lock, so two concurrent callers cannot
            // both report a change for the same transition.
            didStateChange = isConnected != newConnected || isWifiMode != newWifiMode;
            if (didStateChange) {
                isConnected = newConnected;
                isWifiMode = newWifiMode;
            }
        }

        if (didStateChange) {
            TLog.d(TAG, "Network state has changed");

            // Send to services in background thread
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    TLog.d(TAG, "Connectivity state change, notifiying services");
                    // No state is passed to the services. The current values are available through
                    // isOnline and isWifiMode, which may have changed again by the time this runs.
                    for (SolveliaServiceManager service : serviceManagers) {
                        service.networkStateChanged();
                    }
                }
            });
        }
    }

    /**
     * Treats the change as native, so it is echoed to the web view as a
     * ServerConnectivityDidChange event.
     */
    public void setHasServerConnectivity(boolean hasServerConnectivity) {
        setHasServerConnectivity(hasServerConnectivity, false);
    }

    /**
     * fromCordova true means the web side reported the change, so it is not sent back to the web
     * view as an event.
     */
    public void setHasServerConnectivity(boolean hasServerConnectivity, boolean fromCordova) {
        boolean didStateChange = false;
        synchronized (connectivityLock) {
            // Only a real flip proceeds. Repeated reports of the same value do nothing.
            didStateChange = this.hasServerConnectivity != hasServerConnectivity;
            if (didStateChange) {
                this.hasServerConnectivity = hasServerConnectivity;
            }
        }

        if (didStateChange) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Re-evaluates the online state with the new flag. For example, with wifi up and the
            // flag turning false, isConnected becomes false and all downloads pause.
            connectivityChanged(connectivityManager);
            // An unreachable server starts polling, or keeps an existing poller. A reachable
            // server stops polling, including when the poll itself succeeds.
            if (!hasServerConnectivity) {
                checkServerConnectivity();
            } else {
                serverConnectivityChecker.shutdown();
            }
            if (!fromCordova) {
                try {
                    new ServerConnectivityDidChange(this, hasServerConnectivity).send();
                } catch (JSONException ex) {
                    TLog.d(TAG, "Error sending ServerConnectivityDidChange event: " + ex.getMessage());
                }
            }
        }
    }

    private void checkServerConnectivity() {
        // A live executor is reused, so repeated calls run at most one poller.
        if (serverConnectivityChecker == null || serverConnectivityChecker.isShutdown()) {
            serverConnectivityChecker = Executors.newSingleThreadScheduledExecutor();
            // Runs immediately, then 10 seconds after each run ends. A connect that takes up to 30
            // seconds therefore delays the next check instead of overlapping it.
            serverConnectivityChecker.scheduleWithFixedDelay(new Runnable() {

                @Override
                public void run() {
                    TLog.d(TAG, "Checking server connectivity...");
                    try {
                        // Probes the first entry of the configured server list.
                        URL url = new URL(AppInfo.getCurrentAppInfo(getApplicationContext()).getServers().get(0));
                        // Routed through HttpInstrumentation so New Relic records the request.
                        HttpURLConnection urlc = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                        // A HEAD request fetches headers only. A successful connect() is enough,
                        // and no response code is checked.
                        urlc.setRequestMethod("HEAD");
                        urlc.setRequestProperty("User-Agent", "Android Application");
                        urlc.setRequestProperty("Connection", "close");
                        urlc.setConnectTimeout(30 * 1000); // 30 s.
                        urlc.connect();
                        // Success flips the flag, which shuts this executor down from its own
                        // thread and ends polling. An IOException leaves the flag false, so the
                        // next run tries again.
                        setHasServerConnectivity(true);
                    } catch (IOException e) {
                    }
                }
            }, 0, 10, TimeUnit.SECONDS);
        }
    }

    /**
     * Acts only on edges between the old and new online state. True to false pauses all downloads,
     * false to true resumes inactive ones, and equal values do nothing. The first call after
     * creation only clears isInitialConnectivityCheck.
     */
    public void updateMapboxDownloads(boolean isConnected, boolean newConnected) {
        if (isInitialConnectivityCheck) {
            isInitialConnectivityCheck = false;
        } else if (isConnected && !newConnected) {
            offlineManager.pauseAllDownloads();
        } else if (!isConnected && newConnected) {
            offlineManager.resumeInactiveDownloads();
        }
    }

    public void locationChanged(final Location location) {
        // Services are called on an AsyncTask background thread, not on the caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "Location change, notifiying services");
                for (SolveliaServiceManager service : serviceManagers) {
                    service.locationChanged(location);
                }
            }
        });

    }

    /**
     * Forwards reset to every service and changes no state of this activity itself.
     */
    public void reset() {
        for (SolveliaServiceManager service : serviceManagers) {
            service.reset();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionsManager handles the result first. Only results it did not consume reach the
        // Cordova parent.
        boolean didUseCallback = permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (!didUseCallback) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Implemented by the concrete subclass. This class never calls it.
     */
    public abstract void startReportDownloaderService();

    public void setCordovaCallback(CallbackContext mCallbackContext) {
        this.cordovaCallback = mCallbackContext;
    }

    /**
     * Reflects server reachability: true only when there is a link and the server is reachable, as
     * computed in connectivityChanged.
     */
    public boolean isOnline() {
        synchronized (connectivityLock) {
            return isConnected;
        }
    }

    public boolean isWifiMode() {
        synchronized (connectivityLock) {
            return isWifiMode;
        }
    }

    public SolveLiaWebView getWebView() {
        return webView;
    }

    public CallbackContext getCordovaCallback() {
        return cordovaCallback;
    }

    public ViewManager getViewManager() {
        return buttonManager;
    }

    public PermissionsManager getPermissionsManager() {
        return permissionsManager;
    }

    public MapManager getMapmanager() { return mapManager; }

    public OfflineMapManager getOfflineManager() {
        return offlineManager;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public SignatureCanvasManager getSignatureCanvasManager() {
        return signatureCanvasManager;
    }
}
