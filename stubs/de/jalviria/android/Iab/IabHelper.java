/* Stand-in for the in-app billing helper (the store billing service cannot be had here): only the members KYŌ calls. It answers unpaid. */
package de.jalviria.android.Iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Setup succeeds and the inventory lists what OWNED holds. Nothing in the app fills OWNED, so a
 * purchase always fails (unpaid); only test code in this package may add a purchase to it.
 */
public class IabHelper {
    static final Inventory OWNED = new Inventory();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        handler.post(() -> {
            if (!disposed) listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        handler.post(() -> {
            if (!disposed) listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), OWNED);
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase owned = OWNED.getPurchase(sku);
        if (owned == null) {
            listener.onIabPurchaseFinished(new IabResult(IabResult.FAILED, "Purchase not completed: " + sku), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Purchase successful."), owned);
        }
    }

    public void dispose() {
        disposed = true;
    }
}
