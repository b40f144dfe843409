package de.jalviria.android.Iab;

/** Test-only access to the billing stand-in: makes the user's store account own KYŌ Premium, or not. */
public final class Billing {

    private Billing() {}

    public static void pay() {
        IabHelper.OWNED.purchases.put("kyo.premium", new Purchase("kyo.premium", ""));
    }

    public static void unpay() {
        IabHelper.OWNED.purchases.clear();
    }
}
