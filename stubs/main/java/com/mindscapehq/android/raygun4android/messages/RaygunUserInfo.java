// Stand-in for the Raygun crash reporter's user record (not served by the registry).
package main.java.com.mindscapehq.android.raygun4android.messages;

/**
 * Keeps user details fixed at construction with no getters; only toString reads them.
 */
public class RaygunUserInfo {
    private final String identifier;
    private final String firstName;
    private final String fullName;
    private final String email;
    private final String uuid;
    private final boolean isAnonymous;

    public RaygunUserInfo(String identifier, String firstName, String fullName, String email, String uuid, boolean isAnonymous) {
        this.identifier = identifier;
        this.firstName = firstName;
        this.fullName = fullName;
        this.email = email;
        this.uuid = uuid;
        this.isAnonymous = isAnonymous;
    }

    @Override
    public String toString() {
        return identifier + " (" + fullName + ", " + email + (isAnonymous ? ", anonymous" : "") + ")";
    }
}
