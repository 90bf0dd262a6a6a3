// Stand-in for the ad-mediation host (not rebuilt): hands one activity's lifecycle to the listeners
// adapters add for it.
package com.mopub.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Listeners here never get onRestart or onBackPressed, because Android's activity lifecycle
 * callbacks report neither; MoPub's manager gets those from the app's calls to MoPub.onRestart and
 * MoPub.onBackPressed.
 */
public class MoPubLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final Map<Activity, MoPubLifecycleManager> managers = new WeakHashMap<>();
    private final Activity activity;
    private final List<LifecycleListener> listeners = new ArrayList<>();

    private MoPubLifecycleManager(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public static synchronized MoPubLifecycleManager getInstance(Activity activity) {
        MoPubLifecycleManager manager = managers.get(activity);
        if (manager == null) {
            manager = new MoPubLifecycleManager(activity);
            managers.put(activity, manager);
        }
        return manager;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle state) {
        if (a == activity) for (LifecycleListener l : new ArrayList<>(listeners)) l.onCreate(a);
    }

    @Override
    public void onActivityStarted(Activity a) {
        if (a == activity) for (LifecycleListener l : new ArrayList<>(listeners)) l.onStart(a);
    }

    @Override
    public void onActivityResumed(Activity a) {
        if (a == activity) for (LifecycleListener l : new ArrayList<>(listeners)) l.onResume(a);
    }

    @Override
    public void onActivityPaused(Activity a) {
        if (a == activity) for (LifecycleListener l : new ArrayList<>(listeners)) l.onPause(a);
    }

    @Override
    public void onActivityStopped(Activity a) {
        if (a == activity) for (LifecycleListener l : new ArrayList<>(listeners)) l.onStop(a);
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (a != activity) return;
        for (LifecycleListener l : new ArrayList<>(listeners)) l.onDestroy(a);
        a.getApplication().unregisterActivityLifecycleCallbacks(this);
        managers.remove(a);
    }
}
