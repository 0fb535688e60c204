/*
 * Stand-in for the ad network SDK (com.facebook.ads). Its served build only loads a Dalvik dex and
 * cannot run on the JVM, so this plain replacement keeps just the members the app calls.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
