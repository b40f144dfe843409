/* Stand-in for the AdMob SDK (not available from Maven Central): only the members KYŌ calls. It shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {

    /** Reports completion on the main thread, with no mediation adapters. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }

    /** Nothing to configure: the stand-in serves no ads. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    /** Nothing to play: the stand-in's ads make no sound. */
    public static void setAppVolume(float volume) {
    }
}
