/*
 * Immutable pair set once in the constructor; ActivationWorker builds one with "activation_failed"
 * when the call throws.
 */
package app.device;

/** The outcome of a licence server call: success, or the error code. */
public final class LicenseResult {
    public final String errorCode;
    public final boolean success;

    public LicenseResult(String errorCode, boolean success) {
        this.errorCode = errorCode;
        this.success = success;
    }
}
