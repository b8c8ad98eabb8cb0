// Stand-in for Play Billing's internal broadcast receiver (a billing service, not served): it holds
// the listener that purchase updates go to.
package app.billing.tasks;

import billing.PurchasesUpdateListener;

public class BillingBroadcastReceiver {
    public static int receiverFlags;
    public final PurchasesUpdateListener listener;

    public BillingBroadcastReceiver(PurchasesUpdateListener listener) { this.listener = listener; }
}
