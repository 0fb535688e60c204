/*
 * Stand-in for the ad network SDK (com.facebook.ads). Its served build only loads a Dalvik dex and
 * cannot run on the JVM, so this plain replacement keeps just the members the app calls.
 */
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad. Showing it shows nothing here, and uses it up as the real one does. */
public class InterstitialAd implements Ad {
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public AdLoadConfig.Builder buildLoadAdConfig() {
        return new AdLoadConfig.Builder();
    }

    public void loadAd(AdLoadConfig config) {
        loaded = true;
        config.load(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
