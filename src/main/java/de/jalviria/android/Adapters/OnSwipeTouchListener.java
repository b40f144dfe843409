/*
 * Turns fling gestures on a view into four direction callbacks. onTouch forwards every event to a
 * GestureDetector, whose inner listener compares the fling's start and end points and calls one of
 * the empty swipe hooks that a subclass overrides.
 */
package de.jalviria.android.Adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }


    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * Empty hooks; subclasses override only the directions they need.
     */
    public void onSwipeRight() {
    }


    public void onSwipeLeft() {
    }


    public void onSwipeTop() {
    }


    public void onSwipeBottom() {
    }


    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Returning true for the down event keeps the gesture going; otherwise the view would stop
         * getting the events that lead to onFling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // The larger displacement picks the axis. For diffX = 150 and diffY = -40 the
                // swipe is horizontal, and with a speed above 100 it calls onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {

                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {

                        if (diffX > 0)
                            onSwipeRight();
                        else
                            onSwipeLeft();

                        result = true;
                    }

                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {

                    if (diffY > 0)
                        onSwipeBottom();
                    else
                        onSwipeTop();

                    result = true;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return result;
        }
    }
}
