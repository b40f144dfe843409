/* Stand-in for the in-app billing helper (the store billing service cannot be had here): only the members KYŌ calls. It answers unpaid. */
package de.jalviria.android.Iab;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
