/*
 * Carries one ad's data as a Gson-mapped, serializable record: server fields bound through
 * @SerializedName, plus runtime state such as click counts, impression flags and VAST-derived
 * values. The accessors merge the two sources. A non-empty VAST link, deep link, impression list
 * or image URL wins over the plain value, and each link pair is logged when the two disagree. The
 * video URL goes the other way: the plain video comes before the VAST video. Image and video sizes
 * become layout labels, and updateTrackingParams rewrites tracker URLs with adStyle, so it should
 * run after adStyle is set. Reference fields start as empty values, yet the accessors still guard
 * against null.
 */
package com.torrono.sdk.core.data.model.old;

import android.text.TextUtils;

import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.torrono.sdk.core.data.model.MultipleLink;
import com.torrono.sdk.core.data.model.ProductItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class AdContent implements Serializable {
    public String jsCache = "";
    @SerializedName("req_id")
    public String reqId = "";
    @SerializedName("imp_id")
    public String impId = "";
    public String unitid = "";
    @SerializedName("campaign_id")
    public String campaignId = "";
    @SerializedName("creative_id")
    public String creativeId = "";
    @SerializedName("ad_type")
    @Deprecated
    public String adType = "";
    public String action = "";
    public String title = "";
    public String desc = "";
    @SerializedName("app_bundle")
    public String appBundle = "";
    @SerializedName("deep_link")
    public String deepLink = "";
    public String htmlVastCode = "";
    @SerializedName("app_ver")
    public String appVer = "";
    @SerializedName("is_mute")
    public int isMute = 0;
    @SerializedName("refresh_time")
    public int refreshTime = 0;
    @SerializedName("is_cta")
    public int isCta = 0;
    public String ctaDesc = "";
    @SerializedName("skip_after")
    public int skipAfter = 0;
    @SerializedName("show_type")
    public String showType = "";
    public String link = "";
    @SerializedName("ad_btn")
    public String adBtn = "";
    public String platform = "";
    public String refreshInterval = "";
    @SerializedName("app_name")
    public String appName = "";
    @SerializedName("app_icon")
    public String appIcon = "";
    @SerializedName("app_size")
    public String appSize = "";
    @SerializedName("app_category")
    public String appCategory = "";
    @SerializedName("advertiser_name")
    public String advertiserName = "";
    public Long priority = 0L;
    public int showtimes = 0;
    @SerializedName("win_nurl")
    public String winNurl = "";
    @SerializedName("imp_trackers")
    public List<String> impTrackers = new ArrayList();
    public boolean isBidding;
    @SerializedName("click_trackers")
    public List<String> clickTrackers = new ArrayList();
    /**
     * Only the first element is ever read, by getFirstImageUrl, getImageShowType and
     * getAdImageUrl.
     */
    public List<Image> image = new ArrayList();
    public Image icon = new Image();
    @SerializedName("more_icon")
    public List<Image> moreIcon = new ArrayList();
    public Video video = new Video();
    @SerializedName("bid_price")
    public float bidPrice = 0.0f;
    public String html = "";
    /**
     * The JSON key "xml" fills this field, so the field name and the wire name differ.
     */
    @SerializedName("xml")
    public String vast = "";
    @SerializedName("reward_info")
    public Reward rewardInfo = new Reward();
    public String videoSkipTime = "";
    public String duration = "";
    public boolean isLandscape = false;
    public boolean isLoad = false;
    public long start = 0;
    public String proxyUrl = "";
    @SerializedName("more_app_tagid")
    public String moreAppTagId = "";
    public float rating = 0.0f;
    public boolean clickAd = false;
    public boolean AdImpressed = false;
    public boolean impressedNew = false;
    public boolean impressedValid = false;
    /**
     * isClosable treats only the exact value 1 as closable; any other number, including 2, means
     * not closable.
     */
    public int closable = 0;
    @SerializedName("website_id")
    public String websiteId = "";
    @SerializedName("link_type")
    public String linkType = "";
    public int clickTimes = 0;
    public long clickedTime = 0;
    public String listenerId = "";
    public String format = "";
    public boolean isShowing = false;
    @SerializedName("endpage_skip_after")
    public int endpageSkipAfter = 0;
    @SerializedName("splash_info")
    public SplashInfo splashInfo = new SplashInfo();
    @SerializedName("omsdk_info")
    public OmSDKInfo omSDKInfo = new OmSDKInfo();
    @SerializedName("intr_exit_link")
    public String intrExitLink = "";
    public String exitWidth = "";
    public String exitHeight = "";
    public String videoId = "";
    @SerializedName("h5_link")
    public String h5Link = "";
    @SerializedName("entities")
    public List<ProductItem> entities = new ArrayList();
    /**
     * The misspelled key must stay as written to match the incoming JSON.
     */
    @SerializedName("entitity_type")
    public String entitityType = "";
    @SerializedName("tmpl")
    public String tmpl = "";
    @SerializedName("reviews")
    public long reviews = 0;
    @SerializedName("product_ids")
    public String productIds = "";
    @SerializedName("zone_tmpl")
    public String zoneTmpl = "";
    /**
     * When this list is non-empty, getImpressionList returns it in place of impTrackers.
     */
    public List<String> vastImpressionMonitor = new LinkedList();
    public List<String> vastClickMonitor = new LinkedList();
    /**
     * When non-empty, getAdImageUrl returns this ahead of the image list and the entities.
     */
    public String vastImageUrl = "";
    public int vastImageWidth = 0;
    public int vastImageHeight = 0;
    public String vastJsCode = "";
    /**
     * When non-null and non-empty, getLink returns this instead of link.
     */
    public String vastAdLink = "";
    public String vastDeepLink = "";
    /**
     * getVideoUrl and setVideoUrl consult this only when video has no URL.
     */
    public FlatAdModel.AdVideo vastVideo = new FlatAdModel.AdVideo();
    public String vastTitle = "";
    public String vastDesc = "";
    public String vastVideoSkipTime = "";
    public Boolean vastIsLandscape = Boolean.FALSE;
    public String vastIconUrl = "";
    public HashSet<Integer> exportedSet = new HashSet<>();
    public String trackIsReady = "";
    public String htmlClickUrl = "";
    @SerializedName("container_size")
    public String containerSize = "";
    /**
     * updateTrackingParams puts this value into the tracker URLs; null or empty leaves the
     * trackers untouched.
     */
    @SerializedName("ad_style")
    public String adStyle = "";
    public FlatAdModel.AdGPInfoModel gpInfoModel = new FlatAdModel.AdGPInfoModel();
    public FlatAdModel.AdImage endPageImageModel = new FlatAdModel.AdImage();
    public FlatAdModel.AdPopBanner popBannerModel = new FlatAdModel.AdPopBanner();
    public FlatAdModel.AdPKInfoModel pkInfoModel = new FlatAdModel.AdPKInfoModel();
    public FlatAdModel.AdPopGeneral popGeneralModel = new FlatAdModel.AdPopGeneral();
    public FlatAdModel.AdToastInfoModel toastInfoModel = new FlatAdModel.AdToastInfoModel();
    public FlatAdModel.AdFeedBackInfoModel feedBackInfoModel = new FlatAdModel.AdFeedBackInfoModel();
    @SerializedName("multiple_link")
    public MultipleLink multipleLink = new MultipleLink();
    @SerializedName("compo_id")
    public String compoId = "";
    public String runAdType = "";

    public long getClickedTime() {
        return this.clickedTime;
    }

    /**
     * Returns vastDeepLink when it is non-null and non-empty, otherwise deepLink. When both are
     * non-null and differ, the mismatch is logged but does not change the result. For example,
     * vastDeepLink "" with deepLink "b" logs an error and returns "b", while the default pair ""
     * and "" logs nothing.
     */
    public String getDeepLink() {
        String vastLink = this.vastDeepLink;
        if (vastLink != null) {
            String plainLink = this.deepLink;
            if (plainLink != null && !vastLink.equals(plainLink)) {
                StringBuilder message = new StringBuilder("getLink error :vastDeepLink-");
                message.append(this.vastDeepLink);
                message.append(";deepLink-");
                message.append(this.deepLink);
                FLog.error(message.toString());
            }
        }
        // Here an empty string counts as absent, so a vastDeepLink left at its initial value falls
        // through to deepLink.
        String vastLinkAgain = this.vastDeepLink;
        if (vastLinkAgain != null && !vastLinkAgain.equals("")) {
            return this.vastDeepLink;
        }
        return this.deepLink;
    }

    public String getExitHeight() {
        return this.exitHeight;
    }

    public String getExitWidth() {
        return this.exitWidth;
    }

    /**
     * Returns the first image's url, or "" when the list is null or empty.
     */
    public String getFirstImageUrl() {
        List<Image> images = this.image;
        return (images == null || images.isEmpty()) ? "" : this.image.get(0).url;
    }

    public String getHtmlClickUrl() {
        return this.htmlClickUrl;
    }

    /**
     * Classifies the first image by its width and height. A missing image or a non-positive
     * dimension gives scale_landscape, a square gives scale_1_1, and a taller-than-wide image
     * gives scale_portrait. A wider image gives scale_16_9 only for an exact 16:9 ratio, otherwise
     * scale_landscape.
     */
    public String getImageShowType() {
        List<Image> images = this.image;
        if (images == null || images.isEmpty() || this.image.get(0) == null || this.image.get(0).w <= 0 || this.image.get(0).h <= 0) {
            return "scale_landscape";
        }
        if (this.image.get(0).w == this.image.get(0).h) {
            return "scale_1_1";
        }
        if (this.image.get(0).w > this.image.get(0).h) {
            // Cross-multiplying tests the ratio without floating-point division. 1920x1080 gives
            // 17280 on both sides, so scale_16_9; 1000x600 gives 9000 against 9600, so
            // scale_landscape.
            return this.image.get(0).w * 9 == this.image.get(0).h * 16 ? "scale_16_9" : "scale_landscape";
        }
        return "scale_portrait";
    }

    /**
     * VAST impressions win when present. With neither list populated, the method returns a fresh
     * empty ArrayList that is not stored back, so callers never receive null.
     */
    public List<String> getImpressionList() {
        List<String> vastImpressions = this.vastImpressionMonitor;
        if (vastImpressions != null && !vastImpressions.isEmpty()) {
            return this.vastImpressionMonitor;
        }
        List<String> trackers = this.impTrackers;
        return (trackers == null || trackers.isEmpty()) ? new ArrayList() : this.impTrackers;
    }

    /**
     * Follows the same rules as getDeepLink, using vastAdLink and link: the mismatch is logged,
     * and a non-empty vastAdLink is returned before link.
     */
    public String getLink() {
        String vastLink = this.vastAdLink;
        if (vastLink != null) {
            String plainLink = this.link;
            if (plainLink != null && !vastLink.equals(plainLink)) {
                StringBuilder message = new StringBuilder("getLink error :vastAdLink-");
                message.append(this.vastAdLink);
                message.append(";link-");
                message.append(this.link);
                FLog.error(message.toString());
            }
        }
        String vastLinkAgain = this.vastAdLink;
        if (vastLinkAgain != null && !vastLinkAgain.equals("")) {
            return this.vastAdLink;
        }
        return this.link;
    }

    public String getNativeAdStyle() {
        return this.adStyle;
    }

    public String getVast() {
        return this.vast;
    }

    public String getVideoId() {
        return this.videoId;
    }

    /**
     * Applies the same rules as getImageShowType to the video's dimensions. For example, 720x1280
     * gives scale_portrait and 1280x720 gives scale_16_9, since 1280*9 equals 720*16.
     */
    public String getVideoShowType() {
        Video currentVideo = this.video;
        if (currentVideo == null || currentVideo.w <= 0 || currentVideo.h <= 0) {
            return "scale_landscape";
        }
        int w = currentVideo.w;
        int h = currentVideo.h;
        return w == h ? "scale_1_1" : w > h ? (w * 9 == h * 16 ? "scale_16_9" : "scale_landscape") : "scale_portrait";
    }

    /**
     * Unlike the links, the plain video comes first here. Its URL is returned when non-empty, then
     * the VAST video's URL, and otherwise "".
     */
    public String getVideoUrl() {
        Video video = this.video;
        if (video != null && !TextUtils.isEmpty(video.url)) {
            return this.video.url;
        }
        FlatAdModel.AdVideo adVideo = this.vastVideo;
        if (adVideo == null || TextUtils.isEmpty(adVideo.getUrl())) {
            return "";
        }
        return this.vastVideo.getUrl();
    }

    /**
     * Matches "302" anywhere in linkType, so any type containing that text counts; null gives
     * false.
     */
    public boolean is302Link() {
        String type = this.linkType;
        if (type == null) {
            return false;
        }
        return type.contains("302");
    }

    public boolean isClosable() {
        return this.closable == 1;
    }

    public void setClickedTime(long clickedTime) {
        this.clickedTime = clickedTime;
    }

    public void setExitHeight(String exitHeight) {
        this.exitHeight = exitHeight;
    }

    public void setExitWidth(String exitWidth) {
        this.exitWidth = exitWidth;
    }

    public void setHtmlClickUrl(String htmlClickUrl) {
        this.htmlClickUrl = htmlClickUrl;
    }

    public void setVast(String vast) {
        this.vast = vast;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Overwrites the URL of whichever source getVideoUrl would currently read from, checked in the
     * same order. If neither source has a non-empty URL, nothing is stored and getVideoUrl keeps
     * returning "".
     */
    public void setVideoUrl(String url) {
        Video video = this.video;
        if (video != null && !TextUtils.isEmpty(video.url)) {
            this.video.url = url;
            return;
        }
        FlatAdModel.AdVideo adVideo = this.vastVideo;
        if (adVideo != null && !TextUtils.isEmpty(adVideo.getUrl())) {
            this.vastVideo.setUrl(url);
        }
    }

    /**
     * Builds new tracker lists in which every "~flatadstyle~" is replaced by adStyle, and null
     * entries are dropped. For example, with adStyle "x", "p=~flatadstyle~" becomes "p=x". A
     * second run finds no placeholders left, so it changes nothing beyond dropping nulls that were
     * already gone.
     */
    public void updateTrackingParams() {
        if (TextUtils.isEmpty(this.adStyle)) {
            return;
        }
        if (this.impTrackers != null && !this.impTrackers.isEmpty()) {
            ArrayList impList = new ArrayList();
            for (String tracker : this.impTrackers) {
                if (tracker != null) {
                    impList.add(tracker.replace("~flatadstyle~", this.adStyle));
                }
            }
            this.impTrackers = impList;
        }
        // Returning here skips only the click trackers; the impression trackers have already been
        // rewritten.
        if (this.clickTrackers == null || this.clickTrackers.isEmpty()) {
            return;
        }
        ArrayList clickList = new ArrayList();
        for (String tracker : this.clickTrackers) {
            if (tracker != null) {
                clickList.add(tracker.replace("~flatadstyle~", this.adStyle));
            }
        }
        this.clickTrackers = clickList;
    }

    /**
     * Uses the full fallback chain of getAdImageUrl, so a product entity's image alone is enough
     * to return true.
     */
    public boolean hasImageUrl() {
        return !TextUtils.isEmpty(getAdImageUrl());
    }

    /**
     * Tries three sources in order: vastImageUrl, then the first image's url, then the first
     * product entity's image. It returns the first non-empty one, or "" when all three are empty
     * or absent.
     */
    public String getAdImageUrl() {
        if (!TextUtils.isEmpty(this.vastImageUrl)) {
            return this.vastImageUrl;
        }
        List<Image> images = this.image;
        if (images != null && !images.isEmpty() && this.image.get(0) != null && !TextUtils.isEmpty(this.image.get(0).url)) {
            return this.image.get(0).url;
        }
        List<ProductItem> products = this.entities;
        return (products == null || products.isEmpty() || this.entities.get(0) == null || TextUtils.isEmpty(this.entities.get(0).getImage())) ? "" : this.entities.get(0).getImage();
    }
}
