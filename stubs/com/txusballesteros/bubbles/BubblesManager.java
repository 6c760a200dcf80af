/*
 * Replaces the bubbles library's BubblesManager (the library is not served by any registry here);
 * written from this app's callers. It puts floating bubbles and a trash target on screen as overlay
 * windows through WindowManager. The trash shows at the bottom centre while a bubble is dragged; a
 * bubble dropped on it is removed and its remove listener called.
 */
package com.txusballesteros.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class BubblesManager {
    private final Context mContext;
    private int mTrashLayoutResourceId;
    private OnInitializedCallback mInitializationCallback;
    private WindowManager mWindowManager;
    private View mTrashView;
    private final List<BubbleLayout> mBubbles = new ArrayList<>();

    private BubblesManager(Context context) {
        mContext = context;
    }

    public void initialize() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (mTrashLayoutResourceId != 0) {
            mTrashView = LayoutInflater.from(mContext).inflate(mTrashLayoutResourceId, null);
            mTrashView.setVisibility(View.GONE);
            WindowManager.LayoutParams params = buildLayoutParams(0, 0);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mWindowManager.addView(mTrashView, params);
        }
        if (mInitializationCallback != null) {
            mInitializationCallback.onInitialized();
        }
    }

    public void addBubble(BubbleLayout bubble, int x, int y) {
        WindowManager.LayoutParams params = buildLayoutParams(x, y);
        params.gravity = Gravity.TOP | Gravity.START;
        bubble.attach(this, mWindowManager, params);
        mBubbles.add(bubble);
        mWindowManager.addView(bubble, params);
    }

    public void removeBubble(BubbleLayout bubble) {
        if (mBubbles.remove(bubble)) {
            mWindowManager.removeView(bubble);
            bubble.notifyBubbleRemoved();
        }
    }

    public void recycle() {
        for (BubbleLayout bubble : new ArrayList<>(mBubbles)) {
            removeBubble(bubble);
        }
        if (mTrashView != null) {
            mWindowManager.removeView(mTrashView);
            mTrashView = null;
        }
    }

    void showTrash(boolean show) {
        if (mTrashView != null) {
            mTrashView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Whether a point on the screen lies on the trash, which sits at the bottom centre.
     */
    boolean isOverTrash(float rawX, float rawY) {
        if (mTrashView == null) {
            return false;
        }
        mTrashView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float left = (metrics.widthPixels - mTrashView.getMeasuredWidth()) / 2f;
        float top = metrics.heightPixels - mTrashView.getMeasuredHeight();
        return rawX >= left && rawX <= left + mTrashView.getMeasuredWidth() && rawY >= top;
    }

    int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    private WindowManager.LayoutParams buildLayoutParams(int x, int y) {
        // TYPE_PHONE is the overlay type for apps that target API 22.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.x = x;
        params.y = y;
        return params;
    }

    public static class Builder {
        private final BubblesManager mManager;

        public Builder(Context context) {
            mManager = new BubblesManager(context);
        }

        public Builder setTrashLayout(int trashLayoutResourceId) {
            mManager.mTrashLayoutResourceId = trashLayoutResourceId;
            return this;
        }

        public Builder setInitializationCallback(OnInitializedCallback callback) {
            mManager.mInitializationCallback = callback;
            return this;
        }

        public BubblesManager build() {
            return mManager;
        }
    }
}
