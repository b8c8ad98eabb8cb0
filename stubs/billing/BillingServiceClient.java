// Stand-in for Play Billing's client type (a billing service, not served).
package billing;

public interface BillingServiceClient {
    void startConnection(BillingStateListener listener);

    void queryPurchaseHistory(PurchaseHistoryListener listener);

    void queryPurchases(PurchasesQueryListener listener);
}
