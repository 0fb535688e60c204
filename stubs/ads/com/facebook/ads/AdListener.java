/*
 * Stand-in for the ad network SDK (com.facebook.ads). Its served build only loads a Dalvik dex and
 * cannot run on the JVM, so this plain replacement keeps just the members the app calls.
 */
package com.facebook.ads;

/** The events every ad reports. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
