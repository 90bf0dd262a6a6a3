/*
 * Plain holder of a loaded native ad's title, description, button text and icon url. Every field
 * starts null and is filled one at a time through its setter.
 */
package com.torrono.sdk.response;

/**
 * What a native ad hands its listener when it has loaded.
 */
public class Ad {
    private String title;
    private String desc;
    private String adBtn;
    private String iconUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAdBtn() {
        return adBtn;
    }

    public void setAdBtn(String adBtn) {
        this.adBtn = adBtn;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
