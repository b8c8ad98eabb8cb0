// Stand-in for Play Billing's client (a billing service, not served). It connects at once with
// response code 0 and answers unpaid: no purchases and no history, unless a test's own call to
// grantForTest gives the store a purchase.
package billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;

import app.billing.tasks.BillingBroadcastReceiver;

public class BillingServiceClientImpl implements BillingServiceClient {
    private static final List<Purchase> purchases = new ArrayList<>();

    /** Holds the receiver that purchase updates reach. */
    public static class BroadcastManager {
        public final BillingBroadcastReceiver receiver;

        BroadcastManager(BillingBroadcastReceiver receiver) { this.receiver = receiver; }
    }

    public final BroadcastManager broadcastManager;

    public BillingServiceClientImpl(boolean enablePendingPurchases, Context context, PurchasesUpdateListener listener) {
        broadcastManager = new BroadcastManager(new BillingBroadcastReceiver(listener));
    }

    /** For tests only: the store now holds this purchase (null empties it). */
    public static synchronized void grantForTest(Purchase purchase) {
        if (purchase == null) purchases.clear(); else purchases.add(purchase);
    }

    @Override
    public void startConnection(BillingStateListener listener) {
        listener.onBillingSetupFinished(new BillingOutcome(0));
    }

    @Override
    public void queryPurchaseHistory(PurchaseHistoryListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingServiceClientImpl.class) {
            for (Purchase purchase : purchases) records.add(new PurchaseHistoryRecord(purchase.b()));
        }
        listener.onPurchaseHistoryResponse(new BillingOutcome(0), records);
    }

    @Override
    public void queryPurchases(PurchasesQueryListener listener) {
        List<Purchase> copy;
        synchronized (BillingServiceClientImpl.class) {
            copy = new ArrayList<>(purchases);
        }
        listener.onQueryPurchasesResponse(new BillingOutcome(0), copy);
    }
}
