/*
 * A serializable image's width, height and URL, with the URL empty by default.
 */
package com.torrono.sdk.core.data.model.old;

import java.io.Serializable;

public class Image implements Serializable {
    public int w;
    public int h;
    public String url = "";
}
