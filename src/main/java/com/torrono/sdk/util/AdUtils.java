package com.torrono.sdk.util;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Collection;

public class AdUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) file.delete();
    }

    /** Posts on the SDK's event bus. */
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
