/*
 * The knob is a 120 dp TextView laid over the full height of the frame. Its resting end comes from
 * layout gravity, while a swipe moves it only through translation. setStatus sets the text, shape
 * and end and clears the translation; onTouchEvent calls it when a swipe is accepted. downX,
 * recorded on each touch-down, anchors the distance of the later events.
 */
package com.selvivo.micro.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvivo.micro.R;
import com.selvivo.micro.control.Keys;

/**
 * The free/busy switch: its knob stands at the right end for free (status 0) and at the left end
 * for busy (any other status). Swiping the knob past the middle to the other end switches it and
 * tells the listener.
 */
public class SwipeButton extends FrameLayout {

    public interface OnChangeSwipeListener {
        void onChangedToON();

        void onChangedToOff();
    }

    private TextView knob;
    private OnChangeSwipeListener listener;
    private boolean free;
    private float downX;

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        knob = new TextView(context);
        knob.setGravity(Gravity.CENTER);
        knob.setTextColor(Color.WHITE);
        knob.setTextSize(18);
        // 120 dp becomes pixels by the screen density, e.g. 240 px at density 2.
        addView(knob, new LayoutParams((int) (120 * getResources().getDisplayMetrics().density),
                LayoutParams.MATCH_PARENT));
        setStatus(Keys.DRIVER_STATUS_FREE);
    }

    public void setListener(OnChangeSwipeListener listener) {
        this.listener = listener;
    }

    public void setStatus(int status) {
        // Any status other than DRIVER_STATUS_FREE counts as busy.
        free = status == Keys.DRIVER_STATUS_FREE;
        knob.setText(free ? R.string.txt_free : R.string.txt_busy);
        knob.setBackgroundResource(free ? R.drawable.shape_elipse_swiper_circle_free
                : R.drawable.shape_elipse_swiper_circle_busy);
        LayoutParams params = (LayoutParams) knob.getLayoutParams();
        params.gravity = free ? Gravity.RIGHT : Gravity.LEFT;
        knob.setLayoutParams(params);
        knob.setTranslationX(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The track the knob can cross, e.g. a 600 px frame minus a 240 px knob gives 360 px.
        // moved is clamped to it, so a free knob with downX 500 and x 300 sits at -200.
        float travel = getWidth() - knob.getWidth();
        // Free knobs can only move left, busy knobs only right.
        float moved = free ? Math.max(-travel, Math.min(0, event.getX() - downX))
                : Math.min(travel, Math.max(0, event.getX() - downX));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Returning true on the down event is what makes the view receive the later move
                // and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                knob.setTranslationX(moved);
                return true;
            case MotionEvent.ACTION_UP:
                // A swipe is accepted only past half the track: with a 360 px track, 200 * 2 = 400
                // > 360 switches, while exactly 180 gives 360 and snaps back.
                if (Math.abs(moved) * 2 > travel) {
                    setStatus(free ? Keys.DRIVER_STATUS_BUSY : Keys.DRIVER_STATUS_FREE);
                    if (listener != null) {
                        // setStatus has already flipped free, so free here means the knob has just
                        // become free, which reports onChangedToON.
                        if (free)
                            listener.onChangedToON();
                        else
                            listener.onChangedToOff();
                    }
                } else {
                    knob.setTranslationX(0);
                }
                return true;
            // Any other action, such as a cancel, snaps the knob back without changing the status.
            default:
                knob.setTranslationX(0);
                return true;
        }
    }
}
