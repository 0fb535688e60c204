/*
 * Stand-in for the ad network SDK (com.facebook.ads). Its served build only loads a Dalvik dex and
 * cannot run on the JVM, so this plain replacement keeps just the members the app calls.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What loadAd is given: the listener to tell once the ad has loaded. */
public class AdLoadConfig {
    final AdListener listener;

    AdLoadConfig(AdListener listener) {
        this.listener = listener;
    }

    /** Reports the ad loaded on the main thread, as the network's answer would arrive. */
    void load(Ad ad) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ad));
    }

    public static class Builder {
        private AdListener listener;

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoadConfig build() {
            return new AdLoadConfig(listener);
        }
    }
}
