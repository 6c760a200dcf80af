/*
 * Replaces traex's ripple library (com.andexert.library, not served by any registry here), which
 * lollipin's PIN keyboard uses; written from lollipin's calls and layout. A RelativeLayout that,
 * when tapped, grows a translucent circle (rv_color) from the touch point, or from its centre with
 * rv_centered, over rv_rippleDuration, then tells its listener the ripple has ended.
 */
package com.andexert.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Every touch is consumed, and only ACTION_UP starts a ripple, whose radius grows from 0 to the
 * view's diagonal, so it covers the view from any point; the paint alpha is fixed at 90 whatever
 * alpha rv_color has, and the radius returns to 0 before the listener is called.
 */
public class RippleView extends RelativeLayout {
    private RippleAnimationListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDuration = 400;
    private boolean mCentered;
    private float mRadius, mX, mY;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        mDuration = a.getInt(R.styleable.RippleView_rv_rippleDuration, mDuration);
        mCentered = a.getBoolean(R.styleable.RippleView_rv_centered, false);
        mPaint.setColor(a.getColor(R.styleable.RippleView_rv_color, Color.WHITE));
        mPaint.setAlpha(90);
        a.recycle();
        setWillNotDraw(false);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mX = mCentered ? getWidth() / 2f : event.getX();
            mY = mCentered ? getHeight() / 2f : event.getY();
            ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) Math.hypot(getWidth(), getHeight()));
            animator.setDuration(mDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mRadius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRadius = 0;
                    invalidate();
                    if (mListener != null) {
                        mListener.onRippleAnimationEnd();
                    }
                }
            });
            animator.start();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius > 0) {
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }
}
