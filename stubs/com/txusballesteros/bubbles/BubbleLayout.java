/*
 * Replaces the bubbles library's BubbleLayout (the library is not served by any registry here);
 * written from this app's callers. A floating bubble in its own overlay window: a tap calls the
 * click listener, a drag moves the window, and on release it is removed when dropped on the
 * trash, or else settles on the nearer side edge when it should stick to the wall.
 */
package com.txusballesteros.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Touches fall back to the default handling until BubblesManager.addBubble attaches the window. A
 * drag starts only past the touch slop, then shows the trash and moves the window by the raw
 * offset. Sticking compares the bubble's centre with half the screen: with a width of 1080, a
 * bubble 100 wide at x 500 has its centre at 550, which is not below 540, so x becomes 980.
 */
public class BubbleLayout extends FrameLayout {
    private OnBubbleClickListener mOnBubbleClickListener;
    private OnBubbleRemoveListener mOnBubbleRemoveListener;
    private boolean mShouldStickToWall = true;
    private BubblesManager mManager;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private int mInitialX, mInitialY;
    private float mTouchX, mTouchY;
    private boolean mMoved;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        mOnBubbleClickListener = listener;
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        mOnBubbleRemoveListener = listener;
    }

    public void setShouldStickToWall(boolean shouldStick) {
        mShouldStickToWall = shouldStick;
    }

    void attach(BubblesManager manager, WindowManager windowManager, WindowManager.LayoutParams params) {
        mManager = manager;
        mWindowManager = windowManager;
        mParams = params;
    }

    void notifyBubbleRemoved() {
        if (mOnBubbleRemoveListener != null) {
            mOnBubbleRemoveListener.onBubbleRemoved(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mManager == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mParams.x;
                mInitialY = mParams.y;
                mTouchX = event.getRawX();
                mTouchY = event.getRawY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mTouchX;
                float dy = event.getRawY() - mTouchY;
                if (!mMoved && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mMoved = true;
                    mManager.showTrash(true);
                }
                if (mMoved) {
                    mParams.x = mInitialX + (int) dx;
                    mParams.y = mInitialY + (int) dy;
                    mWindowManager.updateViewLayout(this, mParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                mManager.showTrash(false);
                if (!mMoved) {
                    if (mOnBubbleClickListener != null) {
                        mOnBubbleClickListener.onBubbleClick(this);
                    }
                } else if (mManager.isOverTrash(event.getRawX(), event.getRawY())) {
                    mManager.removeBubble(this);
                } else if (mShouldStickToWall) {
                    int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
                    mParams.x = mParams.x + width / 2 < mManager.getScreenWidth() / 2 ? 0 : mManager.getScreenWidth() - width;
                    mWindowManager.updateViewLayout(this, mParams);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mManager.showTrash(false);
                break;
        }
        return true;
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }
}
