/*
 * An immutable holder filled once by its constructor. Every field is public and final, so callers
 * read the values directly and nothing changes after construction.
 */
package device;

/** The server's "preview" reply about an activation link before it is used. */
public final class ActivationPreview {
    public final String customer;
    /**
     * Stored exactly as given; this class does no masking of its own.
     */
    public final String contactMasked;
    public final String orderRef;
    public final String operatorName;
    public final String operatorContact;
    public final boolean emailVerificationRequired;

    public ActivationPreview(String customer, String contactMasked, String orderRef, String operatorName, String operatorContact, boolean emailVerificationRequired) {
        this.customer = customer;
        this.contactMasked = contactMasked;
        this.orderRef = orderRef;
        this.operatorName = operatorName;
        this.operatorContact = operatorContact;
        this.emailVerificationRequired = emailVerificationRequired;
    }
}
