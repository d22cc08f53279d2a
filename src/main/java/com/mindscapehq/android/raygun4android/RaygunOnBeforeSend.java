/*
 * Declares a single hook that receives a RaygunMessage and returns a RaygunMessage in its place.
 */
package main.java.com.mindscapehq.android.raygun4android;

import main.java.com.mindscapehq.android.raygun4android.messages.RaygunMessage;

public interface RaygunOnBeforeSend
{
	public RaygunMessage OnBeforeSend(RaygunMessage msg);
}
