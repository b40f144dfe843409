/* Stand-in for the in-app billing helper (the store billing service cannot be had here): only the members KYŌ calls. It answers unpaid. */
package de.jalviria.android.Iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    /** Owned purchases by SKU. */
    final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
