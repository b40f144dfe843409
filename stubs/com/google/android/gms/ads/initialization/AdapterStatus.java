/* Stand-in for the AdMob SDK (not available from Maven Central): only the members KYŌ calls. It shows no ads. */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();
    int getLatency();
}
