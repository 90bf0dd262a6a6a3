/*
 * Splash fields: uniq_id starts empty and the int fields start at zero.
 */
package com.torrono.sdk.core.data.model.old;

import java.io.Serializable;

public class SplashInfo implements Serializable {
    public int is_brand;
    public String uniq_id = "";
    public int start_at;
    public int end_at;
}
