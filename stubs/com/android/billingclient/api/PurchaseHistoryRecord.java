// Stand-in for Play Billing's PurchaseHistoryRecord (a billing service, not served): the product ids once bought.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final List<String> products;

    public PurchaseHistoryRecord(List<String> products) { this.products = products; }

    /** The product ids. */
    public List<String> a() { return products; }
}
