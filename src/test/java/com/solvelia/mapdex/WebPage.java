package com.solvelia.mapdex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Plays the web page's part: calls the plugin the way Cordova's bridge does and keeps what comes
 * back on each callback.
 */
public class WebPage {
    public final MainActivity activity;
    private final CordovaWebView webView;
    private final CordovaPlugin plugin;
    /** Told of every result on every call, as it comes. */
    public Printer printer;

    public WebPage(MainActivity activity) {
        this.activity = activity;
        // the page has loaded, as a phone's web view would say (Robolectric's loads nothing);
        // otherwise Cordova reports a failed load when its load timeout ends
        WebViewClient client = shadowOf(activity.getWebView()).getWebViewClient();
        String url = activity.getWebView().getUrl();
        client.onPageStarted(activity.getWebView(), url, null);
        client.onPageFinished(activity.getWebView(), url);
        webView = activity.getWebView().getCordovaWebView();
        // Every call goes to this one plugin, under the name the page's cordova.exec uses.
        plugin = webView.getPluginManager().getPlugin("SolveLiaCordovaPlugin");
    }

    /** Starts MainActivity as Android does and returns the page shown in it. */
    public static WebPage open() {
        return new WebPage(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The search area's button, which the app adds to the main view in code. */
    public View searchButton() {
        ViewGroup main = activity.findViewById(R.id.mainview);
        for (int i = 0; i < main.getChildCount(); i++) {
            View child = main.getChildAt(i);
            // The exact class Button with no id is what marks the search button. The first such
            // child wins, and subclasses do not match.
            if (child.getClass() == Button.class && child.getId() == View.NO_ID) {
                return child;
            }
        }
        throw new AssertionError("no search button");
    }

    /** event.setup: the call on which every later event arrives. */
    public Call listen() throws Exception {
        Call events = exec("Event", "setup", null);
        // Waits for setup's own answer, so later events pile up after it in results.
        events.await();
        return events;
    }

    /** cordova.exec(ok, fail, "SolveLiaCordovaPlugin", "exec", [target, action, arg]) */
    public Call exec(String target, String action, Object arg) throws Exception {
        JSONArray args = new JSONArray().put(target).put(action);
        // A null argument leaves the array as [target, action] rather than sending a JSON null.
        if (arg != null) {
            args.put(arg);
        }
        // The label "Target.action" is what Printer is shown for each result.
        return call(target + "." + action, "exec", args);
    }

    /** Any other action name, as the legacy calls use it. */
    public Call call(String action, JSONArray args) throws Exception {
        return call(action, action, args);
    }

    private Call call(String label, String action, JSONArray args) throws Exception {
        Call call = new Call(label, webView, printer);
        if (!plugin.execute(action, new CordovaArgs(args), call)) {
            // what Cordova's PluginManager answers when execute returns false
            call.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
        }
        return call;
    }

    /** Runs the main looper, in step with the clock, until the condition holds. */
    public static void idleUntil(Condition condition, long timeoutMs) throws Exception {
        idleUntil(condition, timeoutMs, true);
    }

    /** As above; at the timeout it throws or, when told not to, just returns. */
    public static void idleUntil(Condition condition, long timeoutMs, boolean mustHold) throws Exception {
        // This uses the wall clock, not Robolectric's. A condition that already holds returns at
        // once, without idling.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                if (!mustHold) {
                    return;
                }
                throw new AssertionError("timed out");
            }
            // Each round moves the looper on 10 ms and also sleeps 10 ms, so background threads
            // get real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Lets the main looper and background threads run for a while. */
    public static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The limit is ms + 1000, so this condition, which needs the full ms, is never cut off by
        // the timeout.
        idleUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public interface Printer {
        void print(String label, Call call, PluginResult result);
    }

    /** One callback: every PluginResult sent on it, in order. */
    public static class Call extends CallbackContext {
        /**
         * Results may be added from background threads while the test reads them, so the list must
         * allow that.
         */
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();
        private final String label;
        private final Printer printer;

        Call(String label, CordovaWebView webView, Printer printer) {
            super(label, webView);
            this.label = label;
            this.printer = printer;
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
            if (printer != null) {
                printer.print(label, this, result);
            }
        }

        /** The first result, once it has come. */
        public PluginResult await() throws Exception {
            // A call still unanswered after 10 s fails the test.
            idleUntil(() -> !results.isEmpty(), 10000);
            // what the action posted to the main thread before answering has run too
            shadowOf(Looper.getMainLooper()).idle();
            return results.get(0);
        }

        /** The messages of every result so far, each as its JSON text. */
        public String messages() {
            StringBuilder all = new StringBuilder();
            for (PluginResult result : results) {
                // Each message is followed by a newline, so an empty list gives "".
                all.append(result.getMessage()).append('\n');
            }
            return all.toString();
        }

        public String status() throws Exception {
            // getStatus is the status enum's ordinal, so values() turns it back into a name such
            // as "OK" or "ERROR". Only the first result counts.
            return PluginResult.Status.values()[await().getStatus()].name();
        }
    }
}
