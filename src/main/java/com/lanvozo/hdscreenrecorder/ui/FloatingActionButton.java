package com.lanvozo.hdscreenrecorder.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The round record button; its background comes from the layout, its icon from setDrawableIcon.
 */
public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableIcon(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
