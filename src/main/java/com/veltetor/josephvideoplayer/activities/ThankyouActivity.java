/*
 * A full-screen exit screen with a native ad, reached when leaving the app. It offers three
 * choices: "yes exit" closes the app's activities, "rate" opens the app's Play Store page, and "no
 * never" returns to MainActivity. Each button first plays the shared push animation.
 */
package com.veltetor.josephvideoplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.NativeAdLayout;
import com.veltetor.josephvideoplayer.R;
import com.veltetor.josephvideoplayer.utils.AdManager;

public class ThankyouActivity extends AppCompatActivity {
    TextView nonever;
    LinearLayout rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);

        // Hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView yesExitView = findViewById(R.id.yesexit);
        NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);
        AdManager.initNative(this, nativeAdLayout);

        yesExitView.setOnClickListener(clickedView -> {
            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_push);
            clickedView.startAnimation(myAnim);
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity. The animation may be cut short by this.
            finishAffinity();
        });


        rate = findViewById(R.id.rate);

        rate.setOnClickListener(v -> {

            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_push);

            v.startAnimation(myAnim);

            // The page is built from the running package name, so it always points at this app's
            // own listing.
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(viewIntent);

        });

        nonever = findViewById(R.id.nonever);

        nonever.setOnClickListener(v -> {

            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_push);
            v.startAnimation(myAnim);
            // MainActivity is started on top without finishing this screen, so pressing back there
            // returns here.
            startActivity(new Intent(ThankyouActivity.this, MainActivity.class));

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
