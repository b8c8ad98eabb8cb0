// Stand-in for Play Billing's purchases update listener (a billing service, not served).
package billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesUpdateListener {
    void onPurchasesUpdated(BillingOutcome billingResult, List<Purchase> purchases);
}
