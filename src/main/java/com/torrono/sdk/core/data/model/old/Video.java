/*
 * A serializable video's size, URL and text duration, five lists of tracker URLs and
 * adBtnJumpType. Lists and strings start empty, not null.
 */
package com.torrono.sdk.core.data.model.old;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Video implements Serializable {
    public int w;
    public int h;
    public String url = "";
    public String duration = "";
    public List<String> imp_trackers = new ArrayList<>();
    public List<String> imp2_trackers = new ArrayList<>();
    public List<String> imp5_trackers = new ArrayList<>();
    public List<String> imp7_trackers = new ArrayList<>();
    public List<String> impf_trackers = new ArrayList<>();
    public int adBtnJumpType;
}
