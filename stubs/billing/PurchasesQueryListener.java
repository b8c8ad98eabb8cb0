// Stand-in for Play Billing's purchases query listener (a billing service, not served).
package billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesQueryListener {
    void onQueryPurchasesResponse(BillingOutcome billingResult, List<Purchase> purchases);
}
