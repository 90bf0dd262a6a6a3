/*
 * True only for a non-finishing Activity whose fully qualified class name equals activityName
 * exactly; a subclass does not match.
 */
package core.sdk.ads.util;

import android.app.Activity;
import android.content.Context;

public class ActivityChecker {
    /** Whether the view's context is the named activity and still on screen. */
    public static boolean isTopActivity(Context context, String activityName) {
        return context instanceof Activity && !((Activity) context).isFinishing()
                && context.getClass().getName().equals(activityName);
    }
}
