// Stand-in for Play Billing's purchase history listener (a billing service, not served).
package billing;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface PurchaseHistoryListener {
    void onPurchaseHistoryResponse(BillingOutcome billingResult, List<PurchaseHistoryRecord> records);
}
