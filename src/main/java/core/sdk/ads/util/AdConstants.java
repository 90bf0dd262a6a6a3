package core.sdk.ads.util;

import java.util.List;

public class AdConstants {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
