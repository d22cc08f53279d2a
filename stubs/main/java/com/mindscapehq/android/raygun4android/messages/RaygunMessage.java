// Stand-in for the Raygun crash reporter's message (not served by the registry): one recorded
// crash with the user it happened to.
package main.java.com.mindscapehq.android.raygun4android.messages;

public class RaygunMessage {
    private final Throwable error;
    private final RaygunUserInfo user;
    private final String appId;

    public RaygunMessage(Throwable error, RaygunUserInfo user, String appId) {
        this.error = error;
        this.user = user;
        this.appId = appId;
    }

    @Override
    public String toString() {
        return appId + ": " + error + " (user: " + user + ")";
    }
}
