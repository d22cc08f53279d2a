// Stand-in for the Raygun crash reporter's client (not served by the registry): it records an
// uncaught exception as a RaygunMessage with the user last set, logs it, and hands the exception on
// to the handler that was there before. Nothing is sent anywhere.
package main.java.com.mindscapehq.android.raygun4android;

import android.content.Context;
import android.util.Log;

import main.java.com.mindscapehq.android.raygun4android.messages.RaygunMessage;
import main.java.com.mindscapehq.android.raygun4android.messages.RaygunUserInfo;

public class RaygunClient {
    private static final String TAG = "RaygunClient";

    private static Context context;
    private static RaygunUserInfo user;
    private static RaygunMessage lastMessage;

    public static void Init(Context context) {
        RaygunClient.context = context;
    }

    /**
     * Chains onto the current default handler, so the app still crashes as it would without it.
     */
    public static void AttachExceptionHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(previous));
    }

    public static void SetUser(RaygunUserInfo userInfo) {
        user = userInfo;
    }

    private static class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Handler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            lastMessage = new RaygunMessage(throwable, user, context == null ? null : context.getPackageName());
            // The real Raygun client sends the report to Raygun; this stub only logs it.
            Log.e(TAG, "Recorded crash: " + lastMessage, throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
