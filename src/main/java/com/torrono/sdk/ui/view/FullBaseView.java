/*
 * Abstract base for full-screen ad views. It holds an end-page skip countdown and a final-page
 * flag, and requires subclasses to supply stop and resume. Its cache clearing drops the cached ad
 * for this unit only when that entry belongs to the same request as the content on show.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.koin.DataModule;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.cache.AdContentCache;

import java.util.Objects;

public abstract class FullBaseView extends BusinessAdView {

    /**
     * 结束页跳过倒计时时间
     */
    public int EndPageSkipTime = 0;

    public boolean isFinalPage;


    // 是否展示结束页
    public boolean isEndPage() {
        return false;
    }

    public FullBaseView(Context context) {
        super(context);
    }

    public abstract void stop();

    public abstract void resume();

    public FullBaseView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FullBaseView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void setAdListener(AdListener adListener) {
    }

    @Override
    public void clearAdCache() {
        if (mAdContent != null) {
            // The configured overdue time is multiplied by 1000 as a long before the lookup, so 30
            // becomes 30000 with no int overflow.
            AdContent adContent = AdContentCache.getInstance()
                    .getCachedAdxAd(mAdContent.unitid, DataModule.INSTANCE.getConfig().getOverdueTime() * 1000L);
            // The entry is removed only when its request id is non-null and equal to the shown
            // ad's, so a newer ad cached for the same unit is kept.
            if (adContent != null
                    && adContent.reqId != null
                    && Objects.equals(adContent.reqId, mAdContent.reqId)) {
                AdContentCache.getInstance().removeAdContent(adContent.unitid);
                FLog.file("Delete the cache file");
            }

        }
        super.clearAdCache();
    }


}
