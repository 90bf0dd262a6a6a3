package com.torrono.sdk.response;

import com.torrono.sdk.core.data.model.old.AdContent;

import java.util.ArrayList;
import java.util.List;

public class AdResponse {
    public List<AdContent> ads = new ArrayList<>();
}
