// Stand-in for Play Billing's connection state listener (a billing service, not served).
package billing;

public interface BillingStateListener {
    void onBillingSetupFinished(BillingOutcome billingResult);

    void onBillingServiceDisconnected();
}
