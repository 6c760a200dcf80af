/*
 * Runs the recorder's settings screen: it loads a Settings object, shows its values in checkboxes,
 * spinners and a path field, and writes every change straight back through Settings.save. onCreate
 * calls init, which injects the views and attaches most listeners, then loadUI, which loads
 * mSettings, fills the remaining spinners and sets the stored selections, then initAdview. Spinner
 * positions map to stored values through lists built from CustomApplication's resolution, bit-rate
 * and frame-rate limits. The lookups that turn a stored value back into a position must use the
 * same lists in the same order. A PIN setup screen and the system write-settings screen return
 * through onActivityResult, which corrects the matching checkbox.
 */
package com.lanvozo.hdscreenrecorder.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.lanvozo.hdscreenrecorder.R;
import com.lanvozo.hdscreenrecorder.adapter.SpinnerAdapter;
import com.lanvozo.hdscreenrecorder.application.CustomApplication;
import com.lanvozo.hdscreenrecorder.model.Settings;
import com.lanvozo.hdscreenrecorder.ulti.Utilities;
import com.lanvozo.hdscreenrecorder.view.TextViewPlus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SettingsActivity extends ActionBarActivity {

    /**
     * Request code for the PIN screen opened with type 0; onActivityResult sets the
     * require-password checkbox from its result.
     */
    public int REQUEST_CODE_ENABLE = 1004;

    /**
     * Shared by every listener in the class and assigned only in loadUI. Each change mutates it
     * and then calls save, so the listeners attached in init rely on loadUI having run before they
     * fire.
     */
    public Settings mSettings;

    @InjectView(R.id.chb_require_password)
    public CheckBox mChbRequirePassword;
    @InjectView(R.id.chb_show_touches)
    public CheckBox mChbShowTouches;
    @InjectView(R.id.txv_path)
    public TextViewPlus mTxvPath;
    @InjectView(R.id.spn_resolution)
    public Spinner mSpResolution;
    @InjectView(R.id.spn_bit_rate)
    public Spinner mSpBitrate;
    @InjectView(R.id.spn_orientation)
    public Spinner mSpOrientation;
    @InjectView(R.id.spn_fps)
    public Spinner mSpFps;
    @InjectView(R.id.btn_change_password)
    public RelativeLayout mBtnChangePassword;
    @InjectView(R.id.btn_audio_record)
    public RelativeLayout mBtnAudioRecord;
    @InjectView(R.id.btn_require_password)
    public RelativeLayout mBtnRequirePass;
    @InjectView(R.id.ll_rate_for_us)
    public LinearLayout mBtnRateForUS;
    @InjectView(R.id.btn_show_touches)
    RelativeLayout mBtnShowTouches;
    @InjectView(R.id.chb_audio_record)
    public CheckBox mChbAudioRecord;
    /**
     * Adapters over the name/value lists from getBitRate, getResolutionString, getOrientation and
     * getFPS; a spinner position is an index into that same list.
     */
    private SpinnerAdapter mSpinerBitrateAdapter;
    private SpinnerAdapter mSpinerResolutionAdapter;
    private SpinnerAdapter mSpinerOrientationAdapter;
    private SpinnerAdapter mSpinerFpsAdapter;
    /**
     * Banner shown only as a fallback when the native ad fails to load.
     */
    private AdView gAdView;
    private NativeAd nativeAd;
    /**
     * Inflated native ad layout, null until the native ad loads, which is why onError checks it
     * before hiding it.
     */
    private LinearLayout adView;

    /**
     * Tries the native ad first and falls back to the banner. onError hides any native layout and
     * loads the banner, whose own listener shows it on success and hides it on failure. onAdLoaded
     * hides the banner and builds the native layout. Both ads are resumed, paused or released by
     * the lifecycle methods at the end of the class.
     */
    private void initAdview() {
        final RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int adWidth = (int) dpWidth;
        gAdView = (AdView) findViewById(R.id.adView);
        gAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                gAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                gAdView.setVisibility(View.VISIBLE);
            }
        });
        // The placement id comes from string resources, so a different id needs only a resource
        // change.
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_na_id));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                AdRequest adRequest;
                // With the test flag on, the emulator and the device id from resources are
                // registered as test devices, so the banner serves test ads.
                if (Utilities.IS_SHOW_TEST_DEVICE) {
                    adRequest = new AdRequest.Builder()
                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .addTestDevice(getResources().getString(R.string.test_devices_id))
                            .build();
                } else {
                    adRequest = new AdRequest.Builder()
                            .build();
                }
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                gAdView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                gAdView.setVisibility(View.GONE);
                // The layout is inflated with the container only for its layout params (attach
                // false), then added to the container explicitly.
                LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);

                // Inflate the Ad view.
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout1, adViewContainer, false);
                adViewContainer.addView(adView);

                // Create native UI using the ad metadata contained in the NativeAd

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Downloading and setting the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(SettingsActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are passed as clickable views; the
                // body and icon are left out of the list.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(adViewContainer, clickableViews);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ENABLE) {
            if (resultCode == RESULT_OK) {
                mChbRequirePassword.setChecked(true);
            } else {
                mChbRequirePassword.setChecked(false);
            }

        }

        if (requestCode == ACTION_WRITE_SETTINGS_PERMISSION_REQUEST_CODE) {

            // Grant still missing: unchecking fires the checkbox listener, which takes its API 23+
            // path without writing the system value and saves false.
            if (!android.provider.Settings.System.canWrite(this)) {

                mChbShowTouches.setChecked(false);
                mSettings.setIsShowTouches(false);
            } else {
                // Grant given: the checkbox stayed checked while the system screen was open, so
                // its listener does not fire again, and the system show_touches value is written
                // and saved here instead.
                android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 1);
                mSettings.setIsShowTouches(true);
                try {
                    mSettings.save(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings__activity_layout);
        overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
        init();
        loadUI();
        initAdview();

    }

    /**
     * Uses the horizontal physical density (xdpi) over the 160 dpi baseline, not the logical
     * density. For example, 32 dp on a screen with xdpi 320 gives round(32 × 2.0) = 64 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    @InjectView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Injects the views, then wires the checkboxes, the row buttons, the toolbar, the Slidr swipe,
     * the path watcher, and the bit-rate and resolution adapters. No listener here loads settings
     * itself; each one uses mSettings as loadUI leaves it.
     */
    public void init() {
        ButterKnife.inject(this);
        // The audio choice is saved on every change; if save throws, the trace is printed and the
        // changed value stays only in memory.
        mChbAudioRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSettings.setIsAudioRecord(isChecked);
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mBtnAudioRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row forwards its tap to its checkbox with performClick, so the checkbox
                // listener does the saving and a tap on the row behaves like a tap on the box.
                mChbAudioRecord.performClick();

            }
        });
        mBtnRequirePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbRequirePassword.performClick();
            }
        });
        // Opens the store listing through an ACTION_VIEW intent and plays the same transition as
        // onCreate.
        mBtnRateForUS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvozo.hdscreenrecorder")));
                overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
            }
        });

        mBtnShowTouches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChbShowTouches.performClick();
            }
        });
        mBtnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a passcode already set, the PIN screen opens with type 2 and no result is
                // awaited. Otherwise it opens with type 0 for result, so onActivityResult can
                // update the require-password checkbox.
                if (LockManager.getInstance().getAppLock().isPasscodeSet()) {
                    Intent intent = new Intent(SettingsActivity.this, CustomPinActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingsActivity.this, CustomPinActivity.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, REQUEST_CODE_ENABLE);
                }

            }
        });
        int dkColor = SettingsActivity.this.getResources().getColor(R.color.primaryDark);
        int lightColor = SettingsActivity.this.getResources().getColor(R.color.primary_dark_material_dark);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Attaches Slidr's swipe gesture from the left edge with a 32 dp touch strip, using the
        // two colors read above.
        SlidrConfig config = new SlidrConfig.Builder()
                .primaryColor(dkColor)
                .secondaryColor(lightColor)
                .position(SlidrPosition.LEFT)
                .touchSize(dpToPx(32))
                .build();
        Slidr.attach(this, config);

        // The flag is saved before any passcode exists. If none is set, setup starts for result,
        // and onActivityResult unchecks the box on any result other than OK, which saves false
        // again.
        mChbRequirePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSettings.setIsRequirePass(isChecked);
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isChecked) {


                    if (!LockManager.getInstance().getAppLock().isPasscodeSet()) {
                        Intent intent = new Intent(SettingsActivity.this, CustomPinActivity.class);
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, REQUEST_CODE_ENABLE);
                    }
                }
            }
        });
        mChbShowTouches = (CheckBox) findViewById(R.id.chb_show_touches);
        mChbShowTouches.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling on API 23 and above needs the write-settings grant. Without it, a
                // dialog the user cannot dismiss either sends them to the system screen or reverts
                // the box. With the grant, the system value is written as 1 and the flag saved.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!android.provider.Settings.System.canWrite(SettingsActivity.this)) {
                            final MaterialDialog mPermissionDialog = new MaterialDialog.Builder(SettingsActivity.this)
                                    .positiveColor(getResources().getColor(R.color.colorPrimary))
                                    .negativeColor(getResources().getColor(R.color.colorPrimary))
                                    .theme(Theme.LIGHT)
                                    .cancelable(false)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.no)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            // The package: data URI opens the grant screen for
                                            // this app. The checkbox stays checked until
                                            // onActivityResult checks canWrite.
                                            startActivityForResult(intent, ACTION_WRITE_SETTINGS_PERMISSION_REQUEST_CODE);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Unchecking fires this same listener's else branch,
                                            // which also stores and saves false before the lines
                                            // below run.
                                            mChbShowTouches.setChecked(false);
                                            mSettings.setIsShowTouches(false);
                                            try {
                                                mSettings.save(SettingsActivity.this);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .show();
                            mPermissionDialog.setContent(getResources().getString(R.string.requires_write_settings_permission));
                            mPermissionDialog.show();
                        } else {
                            android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 1);
                            mSettings.setIsShowTouches(isChecked);
                            try {
                                mSettings.save(SettingsActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Below API 23 no runtime grant is checked, so the system value is written
                        // directly.
                        android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 1);
                        mSettings.setIsShowTouches(isChecked);
                        try {
                            mSettings.save(SettingsActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Without the write-settings grant the write would throw, so only the choice
                    // is saved.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.System.canWrite(SettingsActivity.this)) {
                        android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 0);
                    }
                    mSettings.setIsShowTouches(isChecked);
                    try {
                        mSettings.save(SettingsActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });
        mTxvPath.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on every text change, including the setText in loadUI that shows the
                // stored path.
                mSettings.setDataFolderPath(mTxvPath.getText().toString());
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        mSpBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int posotion, long l) {
                // Values are decimal strings such as "2097152", parsed back to int before storing.
                mSettings.setBitRate(Integer.parseInt(getBitRate().get(posotion).getValue()));
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The bit-rate and resolution adapters are built here, before loadUI sets their positions;
        // the orientation and FPS adapters are built in loadUI.
        mSpinerBitrateAdapter = new SpinnerAdapter(this, R.layout.spinner_layout, getBitRate());
        mSpBitrate.setAdapter(mSpinerBitrateAdapter);
        mSpinerBitrateAdapter.notifyDataSetChanged();

        mSpinerResolutionAdapter = new SpinnerAdapter(this, R.layout.spinner_layout, getResolutionString());
        mSpResolution.setAdapter(mSpinerResolutionAdapter);
        mSpinerResolutionAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the stored Settings, then shows each value in turn: orientation, bit rate, the
     * checkboxes, the path, resolution and frame rate. For each spinner the stored position is set
     * before its listener is attached.
     */
    public void loadUI() {
        try {
            mSettings = Settings.getSetting(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clears the listener before the adapter and stored position are set, so the new listener
        // is attached only once the stored position is in place.
        mSpOrientation.setOnItemSelectedListener(null);
        mSpinerOrientationAdapter = new SpinnerAdapter(this, R.layout.spinner_layout, getOrientation());

        mSpOrientation.setAdapter(mSpinerOrientationAdapter);
        mSpinerOrientationAdapter.notifyDataSetChanged();
        // Stored orientation 90, 0 or -1 maps to position 0, 1 or 2; any other stored value shows
        // position 0.
        mSpOrientation.setSelection(getCurrentOrientation(mSettings.getOrientation()));
        mSpOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // These indices mirror the order in getOrientation; reordering that list without
                // changing this mapping would store the wrong value. An index outside 0 to 2
                // leaves the orientation unchanged but still saves.
                if (i == 0) {
                    mSettings.setOrientation(90);
                }
                if (i == 1) {
                    mSettings.setOrientation(0);

                }
                if (i == 2) {
                    mSettings.setOrientation(-1);
                }
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // getCurrentBitrate matches the stored rate against getBitRate's value strings, so both
        // must build the list the same way.
        mSpBitrate.setSelection(getCurrentBitrate(mSettings.getmBitRate()));
        mSpBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mSettings.setBitRate(Integer.valueOf(getBitRate().get(i).getValue()));
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Setting these checkboxes fires init's listeners whenever the state changes, so each
        // saves the value it was just given. A stored show-touches value of true runs the same
        // permission path, so without the write grant the dialog appears when the screen opens.
        mChbAudioRecord.setChecked(mSettings.isIsAudioRecord());
        mChbRequirePassword.setChecked(mSettings.isIsRequirePass());
        mChbShowTouches.setChecked(mSettings.isIsShowTouches());
        // setText fires the path watcher, which saves the path just loaded.
        mTxvPath.setText(mSettings.getDataFolderPath());
        mSpResolution.setSelection(getCurrentResolution(mSettings.getResolution()));
        mSpResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i maps into getResolution, which walks the same CustomApplication list as
                // getResolutionString, so the label chosen and the size stored stay aligned.
                mSettings.setResolution(getResolution().get(i));
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mSpinerFpsAdapter = new SpinnerAdapter(this, R.layout.spinner_layout, getFPS());
        mSpFps.setAdapter(mSpinerFpsAdapter);
        // getCurrentFPS finds the stored rate among the getFPS values. For example, 30 with a
        // limit of 60 gives position 1; a rate not in the list shows position 0.
        mSpFps.setSelection(getCurrentFPS(mSettings.getFps()));
        mSpFps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mSettings.setFps(Integer.parseInt(getFPS().get(i).getValue()));
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mSpResolution.setSelection(getCurrentResolution(mSettings.getResolution()));
        mSpResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mSettings.setResolution(getResolution().get(i));
                try {
                    mSettings.save(SettingsActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Linear search by exact width and height over CustomApplication.mListResolution. A stored
     * size equal to the third entry gives 2; a size not in the list gives 0, the first entry.
     */
    public int getCurrentResolution(Size resolution) {
        ArrayList<Point> listFormat = CustomApplication.mListResolution;
        for (int i = 0; i < listFormat.size(); i++) {
            if (((listFormat.get(i).x) == resolution.getWidth()) && (listFormat.get(i).y == resolution.getHeight())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Parses each value back to int and compares. If none match it returns 0, so a stored rate
     * above the device limit shows the first entry.
     */
    public int getCurrentFPS(int fps) {
        ArrayList<BasicNameValuePair> listFps = getFPS();
        for (int i = 0; i < listFps.size(); i++) {
            if (Integer.parseInt(listFps.get(i).getValue()) == fps) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Compares as strings. With no match it prefers index 2, then 1, then 0, so with the full
     * six-entry list an unknown stored rate shows "3 MB/S".
     */
    public int getCurrentBitrate(int bitrate) {
        ArrayList<BasicNameValuePair> listBitrates = getBitRate();
        for (int i = 0; i < listBitrates.size(); i++) {
            if (listBitrates.get(i).getValue().equals(String.valueOf(bitrate))) {
                return i;
            }
        }
        if (listBitrates.size() > 2)
            return 2;
        if (listBitrates.size() > 1)
            return 1;

        return 0;
    }

    /**
     * Compares the stored code as a string against getOrientation's values; unknown codes show
     * position 0.
     */
    public int getCurrentOrientation(int orientation) {
        ArrayList<BasicNameValuePair> listorientation = getOrientation();
        for (int i = 0; i < listorientation.size(); i++) {
            if (listorientation.get(i).getValue().equals(String.valueOf(orientation))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Walks the list in the same order as getResolutionString, so the two lists share indices.
     */
    public ArrayList<Size> getResolution() {
        ArrayList<Size> listResolution = new ArrayList<>();
        for (Point size : CustomApplication.mListResolution) {
            listResolution.add(new Size(size.x, size.y));
        }
        return listResolution;
    }

    /**
     * Label and value are both width, "X", height; for example, Point(1920, 1080) gives
     * "1920X1080".
     */
    public ArrayList<BasicNameValuePair> getResolutionString() {
        ArrayList<BasicNameValuePair> listResolution = new ArrayList<>();
        for (Point size : CustomApplication.mListResolution) {
            listResolution.add(new BasicNameValuePair(size.x + "X" + size.y, size.x + "X" + size.y));
        }
        return listResolution;
    }

    public ArrayList<BasicNameValuePair> getOrientation() {
        ArrayList<BasicNameValuePair> listOrientation = new ArrayList<>();
        listOrientation.add(new BasicNameValuePair(getResources().getString(R.string.landscape), String.valueOf(90)));
        listOrientation.add(new BasicNameValuePair(getResources().getString(R.string.portrait), String.valueOf(0)));
        listOrientation.add(new BasicNameValuePair(getResources().getString(R.string.auto), String.valueOf(-1)));
        return listOrientation;
    }

    /**
     * When CustomApplication.mMaxBitRate is at least 3 × 1048576 = 3145728, lists rates in
     * multiples of 1048576 up to that limit; a limit of 5242880 yields the 1, 2, 3 and 4 MB/S
     * entries. Below 3145728, including zero, all six entries are offered.
     */
    public ArrayList<BasicNameValuePair> getBitRate() {

        Log.v("debug", "max bitrate =" + CustomApplication.mMaxBitRate);
        if (CustomApplication.mMaxBitRate >= (1024 * 1024 * 3)) {
            ArrayList<BasicNameValuePair> listBitRate = new ArrayList<>();
            if (CustomApplication.mMaxBitRate >= (1024 * 1024)) {
                listBitRate.add(new BasicNameValuePair("1 MB/S", String.valueOf(1024 * 1024)));
            } else {
                listBitRate.add(new BasicNameValuePair("1 MB/S", String.valueOf(CustomApplication.mMaxBitRate)));
            }
            if (CustomApplication.mMaxBitRate >= (1024 * 1024 * 2)) {
                listBitRate.add(new BasicNameValuePair("2 MB/S", String.valueOf(1024 * 1024 * 2)));
            }
            if (CustomApplication.mMaxBitRate >= (1024 * 1024 * 3)) {
                listBitRate.add(new BasicNameValuePair("3 MB/S", String.valueOf(1024 * 1024 * 3)));
            }
            if (CustomApplication.mMaxBitRate >= (1024 * 1024 * 4)) {
                listBitRate.add(new BasicNameValuePair("4 MB/S", String.valueOf(1024 * 1024 * 4)));
            }
            if (CustomApplication.mMaxBitRate >= (1024 * 1024 * 8)) {
                listBitRate.add(new BasicNameValuePair("8 MB/S", String.valueOf(1024 * 1024 * 8)));
            }
            if (CustomApplication.mMaxBitRate >= (1024 * 1024 * 16)) {
                listBitRate.add(new BasicNameValuePair("16 MB/S", String.valueOf(1024 * 1024 * 16)));
            }
            return listBitRate;
        } else {
            ArrayList<BasicNameValuePair> listBitRate = new ArrayList<>();
            listBitRate.add(new BasicNameValuePair("1 MB/S", String.valueOf(1024 * 1024)));
            listBitRate.add(new BasicNameValuePair("2 MB/S", String.valueOf(1024 * 1024 * 2)));
            listBitRate.add(new BasicNameValuePair("3 MB/S", String.valueOf(1024 * 1024 * 3)));
            listBitRate.add(new BasicNameValuePair("4 MB/S", String.valueOf(1024 * 1024 * 4)));
            listBitRate.add(new BasicNameValuePair("8 MB/S", String.valueOf(1024 * 1024 * 8)));
            listBitRate.add(new BasicNameValuePair("16 MB/S", String.valueOf(1024 * 1024 * 16)));
            return listBitRate;
        }
    }

    /**
     * With a limit of 10 or more, the first entry is 20, or the limit itself if lower, followed by
     * each step up to the limit. A limit of 15 gives only "15 FPS"; 45 gives 20, 30 and 40. Below
     * 10, all five rates are listed.
     */
    public ArrayList<BasicNameValuePair> getFPS() {
        if (CustomApplication.mMaxFPS >= 10) {
            ArrayList<BasicNameValuePair> listFps = new ArrayList<>();

            if (CustomApplication.mMaxFPS >= 20) {
                listFps.add(new BasicNameValuePair("20 FPS", String.valueOf(20)));
            } else {
                listFps.add(new BasicNameValuePair(String.valueOf(CustomApplication.mMaxFPS) + " FPS", String.valueOf(CustomApplication.mMaxFPS)));
            }
            if (CustomApplication.mMaxFPS >= 30) {
                listFps.add(new BasicNameValuePair("30 FPS", String.valueOf(30)));
            }
            if (CustomApplication.mMaxFPS >= 40) {
                listFps.add(new BasicNameValuePair("40 FPS", String.valueOf(40)));
            }
            if (CustomApplication.mMaxFPS >= 50) {
                listFps.add(new BasicNameValuePair("50 FPS", String.valueOf(50)));
            }
            if (CustomApplication.mMaxFPS >= 60) {
                listFps.add(new BasicNameValuePair("60 FPS", String.valueOf(60)));
            }
            return listFps;
        } else {
            ArrayList<BasicNameValuePair> listFps = new ArrayList<>();
            listFps.add(new BasicNameValuePair("20 FPS", String.valueOf(20)));
            listFps.add(new BasicNameValuePair("30 FPS", String.valueOf(30)));
            listFps.add(new BasicNameValuePair("40 FPS", String.valueOf(40)));
            listFps.add(new BasicNameValuePair("50 FPS", String.valueOf(50)));
            listFps.add(new BasicNameValuePair("60 FPS", String.valueOf(60)));
            return listFps;
        }
    }

    /**
     * Request code for the system write-settings screen, matched in onActivityResult.
     */
    int ACTION_WRITE_SETTINGS_PERMISSION_REQUEST_CODE = 1006;

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers an activity whose banner was never assigned by initAdview.
        if (gAdView != null) {
            gAdView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Both ads are released before the superclass teardown; each is checked for null because
        // it is assigned only in initAdview.
        if (gAdView != null) {
            gAdView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (gAdView != null) {
            gAdView.pause();
        }
        super.onPause();
    }
}
