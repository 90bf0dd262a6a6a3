/*
 * A reward's notify URL, empty by default, and its remain_sec.
 */
package com.torrono.sdk.core.data.model.old;

import java.io.Serializable;

public class Reward implements Serializable {
    public String reward_notify_url = "";
    public int remain_sec;
}
