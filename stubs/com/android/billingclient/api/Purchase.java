// Stand-in for Play Billing's Purchase (a billing service, not served): a purchase's state and product ids.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final int state;
    private final List<String> products;

    public Purchase(int state, List<String> products) {
        this.state = state;
        this.products = products;
    }

    /** The purchase state: 1 is purchased. */
    public int a() { return state; }

    /** The product ids. */
    public List<String> b() { return products; }
}
