/*
 * run starts a stub app server, sets up the Firebase provider, builds MainActivity and wraps it in
 * a WebPage whose printer formats every answer. Each line of the calls file is then run in order:
 * its first word picks the action, and the remaining words are split with a limit that keeps any
 * trailing JSON whole. After each line the test idles for 200 ms, calling phone() each time.
 * phone() plays the system: it runs started services, opens or delivers started activities, tears
 * down finished screens, and prints each new notification or dialog. The screens list and the
 * printed set are shared between run and phone.
 */
package com.solvelia.mapdex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.solvelia.android.library.offline.OfflineActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.AppServer;

/**
 * The start (README): Robolectric plays Android, this class plays the web page and the phone. It
 * reads the calls file named by -Dcalls line by line and prints every PluginResult, event,
 * notification and dialog that comes back. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses object identity, so a notification or dialog is printed once even when phone() sees it
     * again on every idle pass.
     */
    private final Set<Object> printed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /**
     * Index 0 is always MainActivity, and later entries are OfflineActivity screens. top() is the
     * last entry.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Robolectric writes a line to stderr for every broadcast; the app's own output is on stdout.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
            }
        }));
        // Started first so that "${server}" in each line can be replaced with its base URL.
        AppServer server = AppServer.start(new File("stubs/appserver/data.json"));
        // Registers the provider under this authority before MainActivity is built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.solvelia.mapdex.firebaseinitprovider");
        Phone.disk();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        WebPage page = new WebPage(main.get());
        // The first answer to Event.setup is the setup's own result, and every later answer is an
        // event. For example, a second answer with message {"x":1} prints as "event {"x":1}". An
        // answer whose message type is null prints with no message part.
        page.printer = (label, call, result) -> {
            String message = result.getMessageType() == PluginResult.MESSAGE_TYPE_NULL ? "" : " " + result.getMessage();
            if (label.equals("Event.setup") && call.results.size() > 1) {
                System.out.println("event" + message);
            } else {
                // getStatus() returns an ordinal, and values() maps it back to the enum name, such
                // as OK or ERROR.
                System.out.println("result " + label + " " + PluginResult.Status.values()[result.getStatus()] + message);
            }
        };
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath(), StandardCharsets.UTF_8)) {
            // Lines are trimmed before the check, so lines that are blank or start with "#" (after
            // leading spaces) are skipped.
            line = line.trim().replace("${server}", server.getBaseUrl());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 4 keeps a JSON argument with spaces whole. For example, "exec MainMap
            // moveTo {"latitude": 1}" gives w[3] = {"latitude": 1}.
            String[] w = line.split("\\s+", 4);
            switch (w[0]) {
                case "exec":
                    String rest = w.length > 3 ? w[3] : null;
                    // nextValue parses an object, array, string, number or literal. With no fourth
                    // word the argument is null.
                    await(page.exec(w[1], w[2], rest == null ? null : new JSONTokener(rest).nextValue()));
                    break;
                case "legacy":
                    // Split again with a limit of 3, because everything after the action name is
                    // one JSON array.
                    String[] l = line.split("\\s+", 3);
                    await(page.call(l[1], l.length > 2 ? new JSONArray(l[2]) : new JSONArray()));
                    break;
                case "location":
                    Phone.fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                    break;
                case "gps":
                    Phone.locationServices(w[1].equals("on"));
                    break;
                case "network":
                    Phone.network(w[1]);
                    break;
                case "click":
                    // The view is looked up by resource name in the app package, on the topmost
                    // screen.
                    top().findViewById(app.getResources().getIdentifier(w[1], "id", app.getPackageName())).performClick();
                    break;
                case "tap":
                    // A tap is a touch that starts and ends at the same point.
                    Phone.touch(top(), Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                    break;
                case "drag":
                    String[] d = line.split("\\s+");
                    Phone.touch(top(), Float.parseFloat(d[1]), Float.parseFloat(d[2]), Float.parseFloat(d[3]), Float.parseFloat(d[4]));
                    break;
                case "push":
                    // The JSON runs from the first "{" to the last "}". After it, the first quoted
                    // string is the title and the second is passed as the third argument. For
                    // example, push {"a":1} "Hi" "Body" gives the title Hi and "Body" as the third
                    // argument. A missing string gives null.
                    Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(line.substring(line.lastIndexOf('}') + 1));
                    String title = m.find() ? m.group(1) : null;
                    Phone.push(new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1)), title, m.find() ? m.group(1) : null);
                    break;
                case "start":
                    // A name without a dot is taken as a class in the app package.
                    String name = w[1].contains(".") ? w[1] : "com.solvelia.mapdex." + w[1];
                    app.startService(new Intent(app, Class.forName(name)));
                    break;
                case "broadcast":
                    app.sendBroadcast(new Intent(w[1]));
                    break;
                case "app":
                    if (w[1].equals("background")) {
                        // Only the main screen is backgrounded or brought back. Offline screens in
                        // the list are left alone.
                        screens.get(0).pause().stop();
                    } else {
                        screens.get(0).restart().start().resume();
                    }
                    break;
                case "open":
                    List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                    // Fires the content intent of the most recently posted notification. This
                    // needs at least one notification.
                    posted.get(posted.size() - 1).contentIntent.send();
                    break;
                case "grant":
                case "deny":
                    // Both words answer the location permission request on the main screen,
                    // granting or refusing it.
                    Phone.answerLocationPermission(screens.get(0).get(), w[0].equals("grant"));
                    break;
                case "dialog":
                    Phone.press(ShadowAlertDialog.getLatestAlertDialog(), w[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
                    break;
                case "wait":
                    // The condition always returns false, so the test idles for the full number of
                    // milliseconds, playing the phone on each pass.
                    WebPage.idleUntil(() -> { phone(); return false; }, Long.parseLong(w[1]), false);
                    break;
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
            WebPage.idleUntil(() -> { phone(); return false; }, 200, false);
        }
        server.stop();
    }

    /** Waits for the call's first answer; some actions never answer, so not for long. */
    private void await(WebPage.Call call) throws Exception {
        // Stops at the first result or after 3000 ms, whichever comes first.
        WebPage.idleUntil(() -> { phone(); return !call.results.isEmpty(); }, 3000, false);
    }

    /** What Android does by itself: runs the services and screens the app started, shows what it posted. */
    private void phone() throws Exception {
        // Returns an empty string when no service crashed.
        String crashes = Phone.runStartedServices();
        if (!crashes.isEmpty()) {
            System.out.print("crash " + crashes);
        }
        Intent started;
        // Drains every started activity. An OfflineActivity becomes a new screen, a MainActivity
        // intent goes to the existing main screen, permission requests are handled through grant
        // and deny, and anything else is printed.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(OfflineActivity.class.getName())) {
                screens.add(Robolectric.buildActivity(OfflineActivity.class, started).setup());
            } else if (started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName())) {
                screens.get(0).newIntent(started);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                System.out.println("screen " + started);
            }
        }
        // Walks backwards so that removing an entry does not shift the ones still to check. It
        // stops at 1, so the main screen is never torn down here.
        for (int i = screens.size() - 1; i > 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                screens.remove(i).pause().stop().destroy();
            }
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (printed.add(n)) {
                System.out.println("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest dialog is checked, and only while it is showing.
        if (dialog != null && dialog.isShowing() && printed.add(dialog)) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("dialog " + shadow.getTitle() + ": " + shadow.getMessage());
        }
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }
}
