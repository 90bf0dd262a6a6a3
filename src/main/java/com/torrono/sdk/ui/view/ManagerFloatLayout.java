/*
 * A floating badge, inflated from download_float_layout, that shows a number, can be dragged
 * inside its parent and snaps to the nearer side edge when let go. onInterceptTouchEvent records
 * the down point and caches the parent's size on the first press. It claims the gesture only once
 * movement passes the touch slop, so short taps still reach the children. onTouchEvent then moves
 * the view, clamped to the parent, and on release picks the edge from lastX and maxX.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrono.sdk.R;

public class ManagerFloatLayout extends FrameLayout {

    public float downX = 0;
    public float downY = 0;
    public int parentTop = 0;
    public int parentWidth = 0;
    public int parentHeight = 0;
    public int touchSlop = 0;
    /**
     * The parent's size and top are read on the first press only, so any later resize of the
     * parent is not seen.
     */
    public boolean parentMeasured = false;
    public TextView numberView;
    public float lastX = 0f;
    public float maxX = 0;
    /**
     * Time of the last press, used on release to tell a long hold from a tap.
     */
    public long downTime;


    public ManagerFloatLayout(Context context) {
        super(context);
        initViews();
    }

    public ManagerFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ManagerFloatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public final void initViews() {
        // The slop must be known before the first touch, because interception compares movement
        // against it.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        inflate(getContext(), R.layout.download_float_layout, this);
        numberView = findViewById(R.id.number);
    }


    public void setNum(String num) {
        numberView.setText(num);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                if (!parentMeasured) {
                    ViewGroup parentView = (ViewGroup) getParent();
                    this.parentHeight = parentView.getMeasuredHeight();
                    this.parentWidth = parentView.getMeasuredWidth();
                    this.parentTop = parentView.getTop();
                    this.parentMeasured = true;
                }
                intercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float xOffset = event.getX() - downX;
                float yOffset = event.getY() - downY;
                // With a slop of 8 px, a move of 10 px on either axis claims the gesture for
                // dragging, while smaller moves leave it with the children.
                if (Math.abs(xOffset) > touchSlop || Math.abs(yOffset) > touchSlop) {
                    intercept = true;
                } else {
                    intercept = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                lastX = getX();
                // The farthest left position that keeps the view inside the parent: a width of
                // 1080 with a view 120 wide gives 960.
                maxX = parentWidth - getWidth();
                break;
            case MotionEvent.ACTION_MOVE:

                // A down point outside the cached parent size makes the move do nothing.
                if (downX < 0 || downY < 0) {
                    break;
                }
                if (downX > parentWidth || downY > parentHeight) {
                    break;
                }

                float xOffset = event.getX() - downX;
                float yOffset = event.getY() - downY;
                // Event coordinates are relative to the view, so adding the offset from the down
                // point to the current position keeps the view under the finger.
                float targetX = getX() + xOffset;
                float targetY = getY() + yOffset;
                maxX = parentWidth - getWidth();
                float maxY = parentHeight - getHeight();
                if (targetX < 0) {
                    targetX = 0;
                } else if (targetX > maxX) {
                    targetX = maxX;
                }
                if (targetY < 0) {
                    targetY = 0;
                } else if (targetY > maxY) {
                    targetY = maxY;
                }
                setX(targetX);
                setY(targetY);
                lastX = targetX;
                break;

            case MotionEvent.ACTION_UP:
                // Snaps to the nearer side: with maxX 960, a lastX of 400 goes to 0 and 600 goes
                // to 960.
                if (lastX <= maxX / 2) {
                    setX(0);
                } else {
                    setX(maxX);
                }
                // A press longer than 500 ms returns here without reaching super, so no click is
                // performed; shorter presses fall through to super.onTouchEvent.
                if (System.currentTimeMillis() - downTime > 500) {
                    return true;
                }
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

}
