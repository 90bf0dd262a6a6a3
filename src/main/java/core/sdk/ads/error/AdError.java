/*
 * An immutable code and message pair used to report load failures.
 */
package core.sdk.ads.error;

public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
