/*
 * Binds the settings screen's views to its fields and clears them again. inject looks up each of
 * the fourteen views by resource id in the given source and casts it onto the matching field of
 * the target. reset sets those same fields back to null. The activity calls ButterKnife.inject at
 * the start of init, before it touches any of these fields.
 */
package com.lanvozo.hdscreenrecorder.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.lanvozo.hdscreenrecorder.R;
import com.lanvozo.hdscreenrecorder.view.TextViewPlus;

/**
 * Code is generated from Butterknife library.
 */
public class SettingsActivity$$ViewInjector implements ButterKnife.Injector<SettingsActivity> {
    /**
     * Every lookup is required. The string names the field for the library's error when the id is
     * missing from the source, and a view of another type fails at its cast. A layout change that
     * drops or retypes one of these ids therefore breaks the whole injection, so ids, field names
     * and casts must change together.
     */
    public void inject(ButterKnife.Finder finder, final SettingsActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.chb_require_password, "field 'mChbRequirePassword'");
        target.mChbRequirePassword = (CheckBox) view;
        view = finder.findRequiredView(source, R.id.chb_show_touches, "field 'mChbShowTouches'");
        target.mChbShowTouches = (CheckBox) view;
        view = finder.findRequiredView(source, R.id.txv_path, "field 'mTxvPath'");
        target.mTxvPath = (TextViewPlus) view;
        view = finder.findRequiredView(source, R.id.spn_resolution, "field 'mSpResolution'");
        target.mSpResolution = (Spinner) view;
        view = finder.findRequiredView(source, R.id.spn_bit_rate, "field 'mSpBitrate'");
        target.mSpBitrate = (Spinner) view;
        view = finder.findRequiredView(source, R.id.spn_orientation, "field 'mSpOrientation'");
        target.mSpOrientation = (Spinner) view;
        view = finder.findRequiredView(source, R.id.spn_fps, "field 'mSpFps'");
        target.mSpFps = (Spinner) view;
        view = finder.findRequiredView(source, R.id.btn_change_password, "field 'mBtnChangePassword'");
        target.mBtnChangePassword = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.btn_audio_record, "field 'mBtnAudioRecord'");
        target.mBtnAudioRecord = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.btn_require_password, "field 'mBtnRequirePass'");
        target.mBtnRequirePass = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.ll_rate_for_us, "field 'mBtnRateForUS'");
        target.mBtnRateForUS = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.btn_show_touches, "field 'mBtnShowTouches'");
        target.mBtnShowTouches = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.chb_audio_record, "field 'mChbAudioRecord'");
        target.mChbAudioRecord = (CheckBox) view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = (Toolbar) view;
    }

    /**
     * Clears the same fourteen fields that inject sets, so a field added to inject must also be
     * nulled here. After reset, init's listeners and loadUI would meet null views.
     */
    public void reset(SettingsActivity target) {
        target.mChbRequirePassword = null;
        target.mChbShowTouches = null;
        target.mTxvPath = null;
        target.mSpResolution = null;
        target.mSpBitrate = null;
        target.mSpOrientation = null;
        target.mSpFps = null;
        target.mBtnChangePassword = null;
        target.mBtnAudioRecord = null;
        target.mBtnRequirePass = null;
        target.mBtnRateForUS = null;
        target.mBtnShowTouches = null;
        target.mChbAudioRecord = null;
        target.mToolbar = null;
    }
}
