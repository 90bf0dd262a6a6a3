/*
 * Folds each colon-separated part into the total by base 60, e.g. "01:02:03.5" gives (1*60+2)*60+3
 * = 3723; fractions are cut, and null or a non-number gives 0.
 */
package core.sdk.ads.util;

/**
 * A VAST duration ("HH:MM:SS" or "HH:MM:SS.mmm") in whole seconds; 0 when it cannot be read.
 */
public class DurationParser {
    public static int toSeconds(String duration) {
        int seconds = 0;
        try {
            for (String part : duration.split(":")) {
                seconds = seconds * 60 + (int) Double.parseDouble(part);
            }
        } catch (Exception e) {
            return 0;
        }
        return seconds;
    }
}
