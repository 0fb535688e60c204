/*
 * Drives the exit screen that back on the main screen opens. It checks the text of the native ad
 * and where each of the three buttons leads. It also checks that repeated native ad requests leave
 * a single ad in its container.
 */
package com.veltetor.josephvideoplayer;

import android.content.Intent;

import com.facebook.ads.NativeAdLayout;
import com.veltetor.josephvideoplayer.activities.MainActivity;
import com.veltetor.josephvideoplayer.activities.ThankyouActivity;
import com.veltetor.josephvideoplayer.utils.AdManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ThankyouActivity, the exit screen, and the native ad that AdManager puts on it. */
public class ExitScreenTest extends MediaTestBase {

    @Test
    public void exitScreenShowsTheNativeAdAndItsThreeChoices() {
        MainActivity main = start(MainActivity.class, null);
        main.onBackPressed();
        ThankyouActivity exit = follow(main, ThankyouActivity.class);
        NativeAdLayout ad = exit.findViewById(R.id.native_ad_container);
        assertEquals("Advertiser\nSponsored\nAdChoices\nSponsored content\nAd text\nLearn more\n", texts(ad));

        // Rate opens the app's store page with a view intent.
        exit.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.veltetor.josephvideoplayer", rate.getDataString());
        // This choice returns to the main screen while the exit screen stays open, and only
        // yesexit finishes it.
        exit.findViewById(R.id.nonever).performClick();
        follow(exit, MainActivity.class);
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.yesexit).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void aNativeAdReplacedBeforeItLoadedIsNotShown() {
        ThankyouActivity exit = start(ThankyouActivity.class, null);
        NativeAdLayout ad = exit.findViewById(R.id.native_ad_container);
        // Called twice on top of the ad that onCreate has already requested.
        AdManager.initNative(exit, ad);
        AdManager.initNative(exit, ad);
        idle();
        // the ad of onCreate and the one replaced before it loaded give way to the last one
        assertEquals(1, ad.getChildCount());
    }
}
