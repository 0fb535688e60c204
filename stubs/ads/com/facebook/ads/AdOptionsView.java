/*
 * Stand-in for the ad network SDK (com.facebook.ads). Its served build only loads a Dalvik dex and
 * cannot run on the JVM, so this plain replacement keeps just the members the app calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The ad choices mark. */
public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        setText("AdChoices");
    }
}
