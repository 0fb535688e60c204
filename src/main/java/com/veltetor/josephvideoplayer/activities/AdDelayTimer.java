package com.veltetor.josephvideoplayer.activities;

import android.os.CountDownTimer;

import com.veltetor.josephvideoplayer.utils.AdManager;

/**
 * Counts down, then closes the activity's progress dialog, shows the interstitial and calls
 * initInter.
 */
class AdDelayTimer extends CountDownTimer {
    final VideoListActivity activity;

    AdDelayTimer(VideoListActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {

        activity.Adialog.dismiss();
        AdManager.showInter();
        AdManager.initInter(activity);

    }
}
