/*
 * Immutable value holder; both fields are set once by the constructor and never change afterwards.
 */
package app.device;

/** A stored licence that is currently valid: its customer, and its expiry day (days since the epoch, 0 = none). */
public final class LicenseDetails {
    public final String customer;
    public final long expiryDay;

    public LicenseDetails(String customer, long expiryDay) {
        this.customer = customer;
        this.expiryDay = expiryDay;
    }
}
