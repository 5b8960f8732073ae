/*
 * Reuses ActivationRequestActivity unchanged, except that isRecovery answers true for every
 * instance of this class.
 */
package com.garsarex.forwarder;

/**
 * The request to move a licence to this phone: the activation request screen with a required
 * note, kept under "recovery_request_v1" and redeemed at the recovery endpoint.
 */
public final class RecoveryRequestActivity extends ActivationRequestActivity {
    @Override
    public boolean isRecovery() {
        return true;
    }
}
