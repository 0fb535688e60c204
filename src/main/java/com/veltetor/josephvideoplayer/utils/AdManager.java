/*
 * Loads and shows three kinds of ad from the com.facebook.ads SDK: a full-screen interstitial, a
 * native ad and a native banner, each from an ad unit id kept in a string resource. Each init
 * method starts an asynchronous load; for the two native kinds the load callback inflates a layout
 * into the caller's NativeAdLayout, fills it from the ad and registers it for clicks. The
 * interstitial and native ad are kept in static fields, and showInter only shows an interstitial
 * whose load has finished. The native banner is held only by its own listener.
 */
package com.veltetor.josephvideoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.veltetor.josephvideoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    /**
     * Null until initInter is first called, and replaced by a fresh, unloaded ad on each later
     * call.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Replaced on each initNative call; the load callback compares against it to skip ads from
     * earlier calls.
     */
    public static NativeAd nativeAd;

    /**
     * Simply returns when initInter was never called or loading has not finished, so it can be
     * called at any time.
     */
    public static void showInter() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Every listener callback is empty, so a failed load reports nothing and simply leaves
     * isAdLoaded false, which makes showInter do nothing.
     */
    public static void initInter(Context context) {
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fb_inter));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // The load runs in the background and returns at once, so showInter called right after
        // this usually finds the ad not yet loaded.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }


    /**
     * The activity and layout are captured by the listener, so they must still be usable when the
     * load finishes.
     */
    public static void initNative(Activity context, NativeAdLayout nativeAdLayout) {
        nativeAd = new NativeAd(context, context.getResources().getString(R.string.fb_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // If initNative ran again before this load finished, nativeAd now holds the newer
                // ad and this older result is dropped rather than drawn into the layout.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                inflateAdNative(nativeAd, context, nativeAdLayout);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        };

        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Also callable directly with an already loaded ad; it needs R.layout.fb_native to contain
     * every view id looked up below.
     */
    public static void inflateAdNative(NativeAd nativeAd, Activity context, NativeAdLayout nativeAdLayout) {
        // Releases any views this ad was registered with before, so registering the new views at
        // the end does not leave the old ones bound.
        nativeAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so the inflater uses the container's layout params, and the
        // view is then added explicitly after clearing the container.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_native, nativeAdLayout, false);
        // An ad loaded again replaces the one shown in the container.
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);
        // The options icon goes into this ad's own container.
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        // Only the title and the button react to clicks; body, social context and label do not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // The media view receives the main image or video and the icon view the advertiser icon.
        nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * The ad object is local and held only by this listener, so each call loads a separate banner
     * into the given container.
     */
    public static void initNativeBanner(Activity activity, final NativeAdLayout nativeBannerAdContainer) {
        NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getResources().getString(R.string.fb_native_banner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Guards the same way as for the native ad, so only this call's own banner is
                // inflated.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                inflateAdNativeBanner(activity, nativeBannerAd, nativeBannerAdContainer);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Same steps as inflateAdNative but with R.layout.fb_native_banner, no body text and no media
     * view.
     */
    public static void inflateAdNativeBanner(Context context, NativeBannerAd nativeBannerAd, NativeAdLayout nativeBannerAdContainer) {
        nativeBannerAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_native_banner, nativeBannerAdContainer, false);
        // A banner loaded again replaces the one shown in the container.
        nativeBannerAdContainer.removeAllViews();
        nativeBannerAdContainer.addView(adView);
        // As for the native ad, this container is searched inside the inflated banner view.
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeBannerAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // This overload takes just the icon view, as a banner has no main media.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

}
