/*
 * A text view that swaps its background to the pressed retry shape when a touch goes down and back
 * to the normal shape when the touch lifts or is cancelled, while still passing every event to
 * TextView so clicks keep working.
 */
package com.valvavio.theme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valvavio.theme.R;

public class RetryTextView extends TextView {

    public RetryTextView(Context context) {
        super(context);
    }

    public RetryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RetryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackground(getResources().getDrawable(R.drawable.fail_retry_shape_pressed));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackground(getResources().getDrawable(R.drawable.fail_retry_shape));
                break;
        }
        return super.onTouchEvent(event);
    }
}
