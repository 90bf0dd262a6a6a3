/*
 * Floating interactive ad widget that hands loading and listener dispatch to an
 * InteractivePresenter. It inflates an icon and a close button. Rendering sizes the exit page,
 * picks either one icon or a rotating set, and loads a pooled web view. Showing fires the render
 * and show callbacks and clears the cache, while closing hides the view, tracks and reports the
 * close, then destroys. Destroy releases the pooled web view for the request id, cancels the icon
 * timer and detaches every presenter listener.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import com.torrono.sdk.coroutine.CoroutineLauncher;
import com.torrono.sdk.core.configure.ErrorConstants;
import com.torrono.sdk.image.loader.ImageLoader;
import com.torrono.sdk.builder.BaseOriginalAd;
import com.torrono.sdk.callback.InteractiveAdListener;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.core.data.model.old.Image;
import com.torrono.sdk.core.domain.ad.base.FlatAdInteractionListener;
import com.torrono.sdk.core.domain.ad.interactive.FlatInteractiveAdInteractionListener;
import com.torrono.sdk.core.domain.ad.interactive.FlatInteractiveAdLoadListener;
import com.torrono.sdk.cache.AdContentCache;
import com.torrono.sdk.cache.WebViewPool;
import com.torrono.sdk.adcallback.AdCallback;
import com.torrono.sdk.utils.AdUtils;
import com.torrono.sdk.presenter.InteractivePresenter;
import com.torrono.sdk.adview.BaseAdView2;
import com.torrono.sdk.adview.IconSwitchTask;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class InteractiveView
        extends BaseAdView2{

    public InteractivePresenter interactivePresenter;

    public ImageView iconView;

    public ImageView closeView;

    /**
     * Set by every setIconView overload; while true, renderAd does not apply the ad's own icons.
     */
    public boolean customize;

    public long tm;

    /**
     * Root of the inflated layout; it starts GONE and is hidden again on close.
     */
    public View view;

    /**
     * Created in initViews and cancelled on icon click or destroy; once it is null, renderAd
     * schedules no icon rotation.
     */
    public Timer iconTimer;

    /**
     * Gets all of the ad's icons when there are several, for the rotation task scheduled in
     * renderAd.
     */
    public LinkedList<Image> iconList;

    public InteractiveView(@NonNull Context context) {
        super(context);
        // The presenter is created before initViews, so it already exists when the click handlers
        // wired there call into it.
        interactivePresenter = new InteractivePresenter(context, this);
        initViews();
    }

    public InteractiveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        interactivePresenter = new InteractivePresenter(context, this);
        initViews();
    }

    public InteractiveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        interactivePresenter = new InteractivePresenter(context, this);
        initViews();
    }

    @Override
    public void onAdShown() {
        if (interactivePresenter != null) {
            InteractiveAdListener adListener = interactivePresenter.adListener;
            if (adListener != null) {
                adListener.onRenderSuccess();
            }
            FlatAdInteractionListener interactionListener = interactivePresenter.interactionListener;
            if (interactionListener != null) {
                interactionListener.onAdShowed();
            }
        }
        // After the callbacks, the cached entry for this content is cleared through the overridden
        // clearAdCache chain.
        if (this.mAdContent != null) {
            clearAdCache();
        }
    }

    @Override
    public void onAdPause() {

    }

    @Override
    public void onAdDismiss() {

    }


    public void loadAd() {
        if (interactivePresenter != null) {
            try {
                // Cleared before each load so a view that was destroyed is treated as live again.
                isDestroy = false;
                interactivePresenter.loadAd();
            } catch (Throwable e) {
                FLog.error(e);
                // An exception thrown while loading is reported as a load failure with the
                // exception's message.
                interactivePresenter.onAdLoadFail(ErrorConstants.CODE_UNKNOWN_ERROR, e.getMessage());
            }
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        if (mAdContent != null) {
            // Release the cached web view bound to this ad request
            WebViewPool webViewPool = WebViewPool.getInstance();
            String reqId = mAdContent.reqId;
            // The pool keys web views by request id; with no entry there is nothing to release
            // here.
            InteractiveWebView webView = webViewPool.webViewMap.get(reqId);
            if (webView != null) {
                // Listeners and clients are detached first, so the blank-page load and the
                // teardown below no longer call back into this view.
                webView.setWebLoadListener(null);
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.loadUrl("about:blank");
                // The web view is removed from any parent layout before it is destroyed.
                if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.stopLoading();
                webView.clearHistory();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.removeAllViews();
                webView.destroy();
                webView.callback = null;
                // The shared map is changed only under the pool's lock.
                synchronized (webViewPool.lock) {
                    if (webViewPool.webViewMap.containsKey(reqId)) {
                        webViewPool.webViewMap.remove(reqId);
                    }
                }
            }
        }
        if (iconTimer != null) {
            iconTimer.purge();
            iconTimer.cancel();
            iconTimer = null;
        }
        // Nulling the listeners stops callbacks to the host after destroy, so a later load needs
        // them set again.
        if (interactivePresenter != null) {
            BaseOriginalAd originalAd = interactivePresenter.originalAd;
            if (originalAd != null) {
                originalAd.destroy();
            }
            interactivePresenter.adListener = null;
            interactivePresenter.loadListener = null;
            interactivePresenter.interactionListener = null;
        }
        super.destroy();
    }

    /**
     * 设置回调
     */
    @Deprecated
    public void setAdListener(InteractiveAdListener flatAdInteractiveListener) {
        if (interactivePresenter != null) {
            interactivePresenter.adListener = flatAdInteractiveListener;
        }
    }

    public void setAdUnitId(String unitId){
        if (interactivePresenter != null) {
            interactivePresenter.unitId = unitId;
        }
    }

    public void setCacheTime(long cacheTime){
        if (interactivePresenter != null) {
            // This writes the cache time on the shared AdContentCache singleton, so it affects
            // every user of that cache and not just this view.
            AdContentCache.getInstance().cacheTime = cacheTime;
        }
    }

    @Keep
    public void setFlatInteractiveAdInteractionListener(@Nullable FlatInteractiveAdInteractionListener flatInteractiveAdInteractionListener) {
        if (interactivePresenter != null) {
            interactivePresenter.interactionListener = flatInteractiveAdInteractionListener;
        }
    }

    @Keep
    public void setFlatInteractiveAdLoadListener(@Nullable FlatInteractiveAdLoadListener flatInteractiveAdLoadListener) {
        if (interactivePresenter != null) {
            interactivePresenter.loadListener = flatInteractiveAdLoadListener;
        }
    }

    /**
     * 渲染失败
     */
    @Override
    public void onRenderFail(int code, String msg) {
        if (interactivePresenter != null) {
            InteractiveAdListener adListener = interactivePresenter.adListener;
            if (adListener != null) {
                adListener.onRenderFail(code, msg);
            }
        }
    }

    public void renderAd(AdContent adContent) {
        try {
            if (adContent == null) {
                // Null content is reported as a no-ads render failure and stops before any view setup.
                onRenderFail(ErrorConstants.CODE_NO_AD_DATA, "No Ads");
                return;
            }
            // setAdContent must run first because every later step reads mAdContent.
            setAdContent(adContent);
            resolveExitSize();

            if (!this.mAdContent.isClosable()) {
                closeView.setVisibility(View.GONE);
            }

            List<Image> imageList = this.mAdContent.moreIcon;
            // The ad's icons apply only when no custom icon was set and the list is non-empty. A
            // single icon is loaded directly with interactive_error as the fallback. Several are
            // queued and rotated every 20000 ms, starting at once.
            if (imageList !=null&&!this.customize&& imageList.size()>0){
                if (this.mAdContent.moreIcon.size() == 1){
                    ImageLoader.loadImage(getContext(), mAdContent.moreIcon.get(0).url, iconView, null, R.drawable.interactive_error, null, null, null, null);
                } else {
                    iconList.addAll(this.mAdContent.moreIcon);
                    if (iconTimer != null) {
                        long rate = 20000;
                        iconTimer.schedule(new IconSwitchTask(this), 0, rate);
                    }
                }
            }

            // The pool builds and loads the web view for this content; the callback passed here
            // only carries render, click and close flags.
            WebViewPool.getInstance().loadWebView(getContext(), this.mAdContent, new AdCallback() {
                public boolean isRendered;
                public boolean isClicked;
                public boolean isClosed;
            });
        } catch (Throwable e) {
            FLog.error(e);
        }
    }

    public final void resolveExitSize() {
        try{
            // The width and height parameters come from the exit link. If either is empty or "0",
            // both fall back to 1200 by 627. For example, width 800 with height 0 gives 1200x627,
            // while 800 with 600 is kept.
            String width = AdUtils.getParam(this.mAdContent.intrExitLink, "width");
            String height = AdUtils.getParam(this.mAdContent.intrExitLink, "height");
            if(width.equals("0") || TextUtils.isEmpty(width) || height.equals("0") || TextUtils.isEmpty(height)){
                width = "1200";
                height = "627";
            }
            this.mAdContent.setExitWidth(width);
            this.mAdContent.setExitHeight(height);

        }catch (Throwable e) {
            FLog.error(e);
        }
    }

    public final void initViews() {
        try {
            iconTimer = new Timer();
            iconList = new LinkedList<>();

            this.logAdType = "interactive";
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with attachToRoot true so the layout becomes this view's child; it stays
            // GONE until it is made visible elsewhere.
            view = inflater.inflate(R.layout.interactive_layout, this, true);
            iconView = view.findViewById(R.id.flat_ad_iv_icon);
            closeView = view.findViewById(R.id.flat_ad_iv_close);
            view.setVisibility(GONE);
            iconView.setOnClickListener(v -> onIconClick(v));
            closeView.setOnClickListener(v -> onCloseClick(v));
        } catch (Throwable e) {
            FLog.error(e);
        }
    }

    /**
     * Clicking the icon stops the rotation for good, then sends the click through dispatchClick,
     * which calls handleClick.
     */
    private void onIconClick(View view) {
        if (iconTimer != null) {
            iconTimer.purge();
            iconTimer.cancel();
            iconTimer = null;
        }
        dispatchClick(s -> handleClick(s), -1);
    }

    private void onCloseClick(View view) {
        // The view is hidden at once, then tracking, the presenter's close callback and the
        // close_intr report run before destroy. The report has its own try, so a failure there
        // still reaches destroy.
        this.view.setVisibility(View.GONE);
        EventTrack.INSTANCE.trackClose(CoroutineLauncher.buildEventData("interactive", mAdContent, getId()));
        interactivePresenter.onAdClose();

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "close_intr");
            params.put("unitid", mAdContent.unitid);
            params.put("website_id", mAdContent.websiteId);
            AdUtils.report(params);
        } catch (Throwable e) {
            FLog.error(e);
        }
        destroy();
    }

    private void handleClick(String url) {
        // The url from dispatchClick is ignored; only the presenter's click handling runs.
        interactivePresenter.onAdClick();
    }

    public void setIconView(Bitmap bitmap) {
        // Setting customize before the icon is applied means a later renderAd will not replace it
        // with the ad's icons.
        this.customize = true;
        if (iconView != null) {
            iconView.setImageBitmap(bitmap);
        }
    }

    public void setIconView(String url) {
        this.customize = true;
        if (iconView != null) {
            k.d.a.b.c(FlatAdSDK.appContext).a().a(url).a(iconView);
        }
    }

    public void setIconView(Drawable drawable) {
        // Each overload sets customize even when iconView is null, so the ad's own icons stay
        // suppressed.
        this.customize = true;
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }
    }

}
