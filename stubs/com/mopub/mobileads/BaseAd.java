// Stand-in for the ad-mediation host (not rebuilt): the base of an adapter the host loads by class
// name. a = check and start the network's SDK, e = prepare (before load), g = the ad view,
// h = its lifecycle listener, j = show a full-screen ad.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.common.LifecycleListener;

public abstract class BaseAd {
    protected AdLifecycleListener.LoadListener mLoadListener;
    protected AdLifecycleListener.InteractionListener mInteractionListener;
    private boolean automaticImpressionAndClickTracking = true;

    protected abstract boolean a(Activity activity, AdData adData) throws Exception;

    protected abstract String getAdNetworkId();

    protected abstract void load(Context context, AdData adData) throws Exception;

    protected abstract void onInvalidate();

    protected abstract LifecycleListener h();

    protected void e() {
    }

    protected View g() {
        return null;
    }

    protected void j() {
    }

    public void setAutomaticImpressionAndClickTracking(boolean enabled) {
        automaticImpressionAndClickTracking = enabled;
    }

    public boolean isAutomaticImpressionAndClickTracking() {
        return automaticImpressionAndClickTracking;
    }

    /**
     * Loads adapterClass with the listeners set; a class that cannot be made or loaded fails.
     */
    static BaseAd loadAdapter(String adapterClass, Context context, Activity activity, AdData adData,
                              AdLifecycleListener.LoadListener loadListener,
                              AdLifecycleListener.InteractionListener interactionListener) {
        BaseAd ad;
        try {
            ad = (BaseAd) Class.forName(adapterClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            loadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_NOT_FOUND);
            return null;
        }
        ad.mLoadListener = loadListener;
        ad.mInteractionListener = interactionListener;
        try {
            if (activity != null) {
                ad.a(activity, adData);
            }
            ad.e();
            ad.load(context, adData);
        } catch (Exception e) {
            loadListener.onAdLoadFailed(MoPubErrorCode.UNSPECIFIED);
        }
        return ad;
    }
}
