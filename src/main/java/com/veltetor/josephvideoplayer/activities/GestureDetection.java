package com.veltetor.josephvideoplayer.activities;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns short flings into direction codes for the listener and re-dispatches single taps to the
 * activity.
 */
public class GestureDetection extends GestureDetector.SimpleOnGestureListener {

    interface SimpleGestureListener{
        void onSwipe(int direction);
    }

    /**
     * The receiving activity can test for this action to recognise a re-dispatched tap.
     */
    static final int ACTION_FAKE = -13; //just an unlikely number
    private final SimpleGestureListener listener;

    private final Activity context;
    public GestureDetection(Activity context, SimpleGestureListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

        boolean result = false; //should be changed to true if swipe is detected

        float diffY = Math.abs(event1.getY() - event2.getY());
        float diffX = Math.abs(event1.getX() - event2.getX());

        float SWIPE_THRESHOLD = 350;
        float SWIPE_VELOCITY_THRESHOLD =100;

        // Movements longer than 350 px on either axis are ignored, so only short flicks report a
        // swipe.
        if (diffX > SWIPE_THRESHOLD || diffY > SWIPE_THRESHOLD) { //make sure swipe movement doesn't match any of the following cases
            return result;
        }

        // direction codes: 1 = up, 2 = down, 3 = right, 4 = left
        if (Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD && diffX > SWIPE_VELOCITY_THRESHOLD/2) {
            if (event1.getX() > event2.getX()) {
                listener.onSwipe(4);
                result = true;

            } else {
               listener.onSwipe(3);
                result = true;
            }

        } else if (Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD && diffY > SWIPE_VELOCITY_THRESHOLD/2) {
            if (event1.getY() > event2.getY()) { // Fling UP
                listener.onSwipe(1);
                result = true;
            } else { //Fling DOWN
                listener.onSwipe(2);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // The event received here is re-dispatched with its action changed.
        event.setAction(ACTION_FAKE);
        context.dispatchTouchEvent(event);
        return false;
    }
}
