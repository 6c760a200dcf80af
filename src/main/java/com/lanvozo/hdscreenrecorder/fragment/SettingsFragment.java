/*
 * Builds the recorder's settings screen. init looks up the views and attaches listeners that write
 * each change into the shared Settings model and save it at once. loadUI runs from onResume,
 * reloads that model and sets the spinners, check boxes and path text from it. Spinner contents
 * come from device limits held in static fields of CustomApplication, and the getCurrent methods
 * map a saved value back to a list index. The password and show-touches options hand off to other
 * activities and come back through onActivityResult, while a native ad is tried first with a
 * banner as fallback.
 */
package com.lanvozo.hdscreenrecorder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.lanvozo.hdscreenrecorder.R;
import com.lanvozo.hdscreenrecorder.activity.CustomPinActivity;
import com.lanvozo.hdscreenrecorder.adapter.SpinnerAdapter;
import com.lanvozo.hdscreenrecorder.application.CustomApplication;
import com.lanvozo.hdscreenrecorder.model.Settings;
import com.lanvozo.hdscreenrecorder.ulti.Utilities;
import com.lanvozo.hdscreenrecorder.view.TextViewPlus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * View references are kept as fields because the listeners set in init and loadUI reach them long
 * after onCreateView returns. mSettings must be loaded before any listener fires, since every
 * handler writes into it.
 */
public class SettingsFragment extends Fragment {

    /**
     * Request code passed when the system write-settings screen is opened for show touches;
     * onActivityResult matches on it.
     */
    int
            ACTION_WRITE_SETTINGS_PERMISSION_REQUEST_CODE = 1006;
    public CheckBox mChbRequirePassword, mChbAudioRecord, mChbShowTouches;
    public TextViewPlus mTxvPath;
    public RelativeLayout mBtnChangePassword, mBtnAudioRecord, mBtnRequirePass;
    RelativeLayout mBtnShowTouches;
    public LinearLayout mBtnRateForUS;
    public Spinner mSpBitrate, mSpResolution, mSpFps, mSpOrientation;
    /**
     * Request code for the PIN activity that is launched when no passcode exists yet; a RESULT_OK
     * reply checks the require-password box.
     */
    public int REQUEST_CODE_ENABLE = 1004;
    /**
     * Loaded in onCreateView and loaded again in loadUI. Each listener changes one field of this
     * object and then saves the whole object.
     */
    public Settings mSettings;
    private SpinnerAdapter mSpinerBitrateAdapter, mSpinerOrientationAdapter,
            mSpinerResolutionAdapter, mSpinerFpsAdapter;
    Toolbar mToolbar;

    /**
     * Banner used only as a fallback: it is requested when the native ad reports an error, and
     * hidden once a native ad loads.
     */
    private AdView gAdView;
    private NativeAd nativeAd;
    /**
     * Inflated native ad layout. It stays null until the native ad loads, which is why onError
     * checks it before hiding it.
     */
    private LinearLayout adView;

    /**
     * Starts the native ad request and wires the banner listener. A native load failure triggers a
     * banner request in onError, and a native success hides the banner and builds the ad views by
     * hand inside the shared container.
     */
    private void initAdview(View rootView) {
        RelativeLayout adViewContainer = (RelativeLayout) rootView.findViewById(R.id.adViewContainer);
        gAdView = (AdView) rootView.findViewById(R.id.adView);
        // Create the ad listener.
        gAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed banner request leaves no empty space behind, because the view is
                // collapsed.
                gAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                gAdView.setVisibility(View.VISIBLE);
            }
        });

        // The placement id is read from a string resource, so this needs the fragment to be
        // attached.
        nativeAd = new NativeAd(getActivity(), getResources().getString(R.string.fb_na_id));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad callbacks can arrive after the fragment has been detached, and getResources
                // would then throw, so the fallback runs only while the fragment is added.
                if (isAdded()) {
                    AdRequest adRequest;
                    // With the flag on, the request marks the emulator and the device id from
                    // resources as test devices.
                    if (Utilities.IS_SHOW_TEST_DEVICE) {
                        adRequest = new AdRequest.Builder().
                                addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                                addTestDevice(getResources().getString(R.string.test_devices_id))
                                .build();
                    } else {
                        adRequest = new AdRequest.Builder().build();
                    }
                    // Hides a native layout left from an earlier success before the banner takes
                    // over the space.
                    if (adView != null)
                        adView.setVisibility(View.GONE);
                    gAdView.loadAd(adRequest);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (isAdded()) {
                    // Native and banner share the container, so the banner is hidden to let only
                    // the native layout show.
                    gAdView.setVisibility(View.GONE);
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Add the Ad view into the ad container.
                    adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout2, adViewContainer, false);
                    adViewContainer.addView(adView);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    // The icon is fetched asynchronously by the library and set on the ImageView
                    // when it arrives.
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                    // Add adChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                    // The AdChoices view is placed inside the native layout's container next to
                    // the ad content.
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                    // Register the Title and cta button for click listening.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Only the title and the call-to-action button are registered as clickable,
                    // even though the whole container is passed as the ad view.
                    nativeAd.registerViewForInteraction(adViewContainer, clickableViews);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });

        // Loading is asynchronous; the result arrives in onAdLoaded or onError above.
        nativeAd.loadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_layout, container, false);
        // Applies the slide animation pair also used when the store listing is opened.
        getActivity().overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
        try {
            // If reading the saved settings throws, the exception is only printed and mSettings is
            // not assigned here.
            mSettings = Settings.getSetting(getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // init has to run before initAdview and before onResume: it assigns the view fields that
        // loadUI and the ad code use. Saved values are filled in later by loadUI.
        init(rootView);
        initAdview(rootView);
        return rootView;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the PIN activity started with REQUEST_CODE_ENABLE. Setting the box fires its
        // listener, so the new state is saved through that path.
        if (requestCode == REQUEST_CODE_ENABLE) {
            if (resultCode == Activity.RESULT_OK) {
                // The listener then saves true; a passcode now exists, so it does not start the
                // PIN activity again.
                mChbRequirePassword.setChecked(true);
            } else {
                // Any other result, including a cancel, unchecks the box, and its listener saves
                // false.
                mChbRequirePassword.setChecked(false);
            }
        }
        if (requestCode == ACTION_WRITE_SETTINGS_PERMISSION_REQUEST_CODE) {
            // Back from the system write-settings screen, the grant is checked again instead of
            // relying on the result code.
            if (!android.provider.Settings.System.canWrite(getActivity())) {
                mChbShowTouches.setChecked(false);
                mSettings.setIsShowTouches(false);
            } else {
                // With the grant in place, the system show_touches value is set to 1 and the
                // choice is saved.
                android.provider.Settings.System.putInt(getActivity().getContentResolver(), "show_touches", 1);
                mSettings.setIsShowTouches(true);
                try {
                    mSettings.save(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scales by the horizontal physical density against the 160 dpi baseline. Example: 16 dp with
     * xdpi 320 gives round(16 * 2.0) = 32 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Returns a new fragment with an empty arguments bundle.
     */
    public static SettingsFragment newInstance(int position) {

        SettingsFragment f = new SettingsFragment();
        Bundle b = new Bundle();
        f.setArguments(b);

        return f;
    }

    /**
     * Binds the views and attaches the handlers that save changes, and builds the bit rate and
     * resolution adapters. Orientation, FPS and the saved selections are set up in loadUI.
     */
    public void init(View rootView) {
        mChbRequirePassword = (CheckBox) rootView.findViewById(R.id.chb_require_password);
        mChbShowTouches = (CheckBox) rootView.findViewById(R.id.chb_show_touches);
        mTxvPath = (TextViewPlus) rootView.findViewById(R.id.txv_path);
        mSpResolution = (Spinner) rootView.findViewById(R.id.spn_resolution);
        mSpBitrate = (Spinner) rootView.findViewById(R.id.spn_bit_rate);
        mSpOrientation = (Spinner) rootView.findViewById(R.id.spn_orientation);
        mSpFps = (Spinner) rootView.findViewById(R.id.spn_fps);
        mBtnChangePassword = (RelativeLayout) rootView.findViewById(R.id.btn_change_password);
        mBtnAudioRecord = (RelativeLayout) rootView.findViewById(R.id.btn_audio_record);
        mBtnRequirePass = (RelativeLayout) rootView.findViewById(R.id.btn_require_password);
        mBtnRateForUS = (LinearLayout) rootView.findViewById(R.id.ll_rate_for_us);
        mBtnShowTouches = (RelativeLayout) rootView.findViewById(R.id.btn_show_touches);
        mChbAudioRecord = (CheckBox) rootView.findViewById(R.id.chb_audio_record);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The fragment's own toolbar is hidden.
        mToolbar.setVisibility(View.GONE);

        // Persists the audio choice on every toggle, whether it comes from a tap or from
        // setChecked in loadUI or elsewhere.
        mChbAudioRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSettings.setIsAudioRecord(b);
                try {
                    mSettings.save(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mBtnAudioRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the box and fires its listener, so tapping anywhere on the
                // row behaves like tapping the box; the same pattern is used for the password and
                // show-touches rows.
                mChbAudioRecord.performClick();
            }
        });

        mBtnRequirePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChbRequirePassword.performClick();
            }
        });
        mBtnRateForUS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the app's store listing through a market URI with ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvozo.hdscreenrecorder")));
                getActivity().overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
            }
        });

        mBtnShowTouches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChbShowTouches.performClick();
            }
        });

        mBtnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // With a passcode already set, the PIN activity is started with type extra 2 and
                // no result is expected. Otherwise type 0 is used with REQUEST_CODE_ENABLE, so
                // onActivityResult can check the require-password box.
                if (LockManager.getInstance().getAppLock().isPasscodeSet()) {
                    Intent intent = new Intent(getActivity(), CustomPinActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CustomPinActivity.class);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, REQUEST_CODE_ENABLE);
                }
            }
        });
        // The choice is saved before any PIN step. If it is checked with no passcode set, the PIN
        // activity is launched and its result decides whether the box stays checked.
        mChbRequirePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSettings.setIsRequirePass(isChecked);
                try {
                    mSettings.save(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isChecked) {
                    if (!LockManager.getInstance().getAppLock().isPasscodeSet()) {
                        Intent intent = new Intent(getActivity(), CustomPinActivity.class);
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, REQUEST_CODE_ENABLE);
                    }
                }
            }
        });

        mChbShowTouches = (CheckBox) rootView.findViewById(R.id.chb_show_touches);
        // Checking the box writes 1 to the system show_touches setting when the app may write
        // system settings. Otherwise it asks for that grant first. Unchecking writes 0 where
        // possible and saves the choice.
        mChbShowTouches.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // From API 23 writing system settings needs a grant the user gives on a system
                    // screen; below that no runtime check is made.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!android.provider.Settings.System.canWrite(getActivity())) {
                            // The dialog cannot be dismissed without a choice: yes leads to the
                            // system grant screen and no rolls the box back.
                            MaterialDialog mPermissionDialog = new MaterialDialog.Builder(getActivity())
                                    .positiveColor(getResources().getColor(R.color.colorPrimary))
                                    .negativeColor(getResources().getColor(R.color.colorPrimary))
                                    .theme(Theme.LIGHT)
                                    .cancelable(false)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.no)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // The package URI makes the system screen open
                                            // directly on this app's write-settings toggle. The
                                            // request is started by the host activity with
                                            // ACTION_WRITE_SETTINGS_PERMISSION_REQUEST_CODE.
                                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                            getActivity().startActivityForResult(intent, ACTION_WRITE_SETTINGS_PERMISSION_REQUEST_CODE);
                                        }
                                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Unchecking re-enters this listener's unchecked
                                            // branch, which saves false; the explicit save below
                                            // stores the same value again.
                                            mChbShowTouches.setChecked(false);
                                            mSettings.setIsShowTouches(false);
                                            try {
                                                mSettings.save(getActivity());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .show();
                            // The explanation text is set on the dialog after it is built, and
                            // then it is shown.
                            mPermissionDialog.setContent(getResources().getString(R.string.requires_write_settings_permission));
                            mPermissionDialog.show();
                        } else {
                            // Grant already held: the system value is written and the choice saved
                            // with no prompt.
                            android.provider.Settings.System.putInt(getActivity().getContentResolver(), "show_touches", 1);
                            mSettings.setIsShowTouches(isChecked);
                            try {
                                mSettings.save(getActivity());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // Below API 23 the write is made directly, with no runtime grant check.
                        android.provider.Settings.System.putInt(getActivity().getContentResolver(), "show_touches", 1);
                        mSettings.setIsShowTouches(isChecked);
                        try {
                            mSettings.save(getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Without the write-settings grant the write would throw, so only the choice
                    // is saved.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.System.canWrite(getActivity())) {
                        android.provider.Settings.System.putInt(getActivity().getContentResolver(), "show_touches", 0);
                    }
                    mSettings.setIsShowTouches(isChecked);
                    try {
                        mSettings.save(getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Only afterTextChanged acts, so the path is saved on each change, including setText from
        // loadUI.
        mTxvPath.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the displayed text as the data folder path.
                mSettings.setDataFolderPath(mTxvPath.getText().toString());
                try {
                    mSettings.save(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The position is mapped back through a freshly built getBitRate list. This matches the
        // adapter as long as the device limit it reads has not changed between calls.
        mSpBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Values are stored as strings in the pairs, so they are parsed back to int, for
                // example "2097152" to 2097152.
                mSettings.setBitRate(Integer.parseInt(getBitRate().get(position).getValue()));
                try {
                    mSettings.save(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Adapter contents come from the same getBitRate list the listener indexes into.
        mSpinerBitrateAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_layout, getBitRate());
        mSpBitrate.setAdapter(mSpinerBitrateAdapter);
        mSpinerBitrateAdapter.notifyDataSetChanged();

        // Labels are built in the same order as getResolution, so a spinner position indexes the
        // matching Size.
        mSpinerResolutionAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_layout, getResolutionString());
        mSpResolution.setAdapter(mSpinerResolutionAdapter);
        mSpinerResolutionAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on every onResume. It reloads the saved model, rebuilds the orientation and FPS
     * adapters, selects each saved value and re-attaches the listeners that save later changes.
     */
    public void loadUI() {
        try {
            mSettings = Settings.getSetting(getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The old handler is removed before the adapter is replaced and the saved value selected;
        // a new handler is attached only afterwards.
        mSpOrientation.setOnItemSelectedListener(null);

        mSpinerOrientationAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_layout, getOrientation());
        mSpOrientation.setAdapter(mSpinerOrientationAdapter);
        mSpinerOrientationAdapter.notifyDataSetChanged();

        // Example: a saved orientation of -1 matches "-1" at index 2 (auto).
        mSpOrientation.setSelection(getCurrentOrientation(mSettings.getOrientation()));

        mSpOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the order built in getOrientation: 0 gives 90, 1 gives 0 and 2
                // gives -1.
                if (i == 0)
                    mSettings.setOrientation(90);
                if (i == 1)
                    mSettings.setOrientation(0);
                if (i == 2)
                    mSettings.setOrientation(-1);
                try {
                    mSettings.save(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Example: a saved 4194304 matches the "4 MB/S" entry at index 3 of the full list.
        mSpBitrate.setSelection(getCurrentBitrate(mSettings.getmBitRate()));

        mSpBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This handler replaces the one set in init and stores the same value from the
                // same list.
                mSettings.setBitRate(Integer.valueOf(getBitRate().get(i).getValue()));
                try {
                    mSettings.save(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // setChecked fires the listeners from init, so each restored value is saved back. A
        // checked box can also start the PIN activity again (no passcode set) or the
        // write-settings prompt (no grant).
        mChbAudioRecord.setChecked(mSettings.isIsAudioRecord());
        mChbRequirePassword.setChecked(mSettings.isIsRequirePass());
        mChbShowTouches.setChecked(mSettings.isIsShowTouches());
        // setText fires the TextWatcher, which saves the same path back.
        mTxvPath.setText(mSettings.getDataFolderPath());
        // Selecting before attaching the handler means the new handler is not in place when the
        // selection is set.
        mSpResolution.setSelection(getCurrentResolution(mSettings.getResolution()));
        mSpResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the Size at the chosen index; getResolution walks the same static list
                // the labels were built from.
                mSettings.setResolution(getResolution().get(i));
                try {
                    mSettings.save(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Built on each loadUI because getFPS depends on the device limit and the list length can
        // vary.
        mSpinerFpsAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_layout, getFPS());
        mSpFps.setAdapter(mSpinerFpsAdapter);
        // A saved rate not in the list selects index 0.
        mSpFps.setSelection(getCurrentFPS(mSettings.getFps()));
        mSpFps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Parses the stored string value, for example "30" to 30.
                mSettings.setFps(Integer.parseInt(getFPS().get(i).getValue()));
                try {
                    mSettings.save(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A spinner keeps only the last listener set, so this handler replaces the one attached a
        // few lines above; both store getResolution().get(i).
        mSpResolution.setSelection(getCurrentResolution(mSettings.getResolution()));
        mSpResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mSettings.setResolution(getResolution().get(i));
                try {
                    mSettings.save(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Finds the entry in the static resolution list whose x and y equal the size's width and
     * height. With no match it returns 0, the first entry. Example: a saved 1280x720 at position 2
     * of the list gives 2.
     */
    public int getCurrentResolution(Size resolution) {
        ArrayList<android.graphics.Point> listFormat = CustomApplication.mListResolution;
        for (int i = 0; i < listFormat.size(); i++) {
            if (listFormat.get(i).x == resolution.getWidth() && listFormat.get(i).y == resolution.getHeight()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Linear search over the FPS list built for this device. Example: with a limit of 45 the list
     * is 20, 30, 40, so a saved 60 is not found and 0 is returned.
     */
    public int getCurrentFPS(int fps) {
        ArrayList<BasicNameValuePair> listFps = getFPS();
        for (int i = 0; i < listFps.size(); i++) {
            Log.v("debug", "fps i " + i + "=" + listFps.get(i).getValue() + "   " + listFps.size() + "    " + fps);
            if (Integer.parseInt(listFps.get(i).getValue()) == fps) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Compares the saved value as a string against each entry. With no match it falls back to
     * index 2 when the list has three or more entries, else 1 or 0. Example: a saved 5000000 with
     * the full six-entry list gives 2 (the 3 MB/S entry).
     */
    public int getCurrentBitrate(int bitrate) {
        Log.v("debug", "bitrate =" + bitrate);
        ArrayList<BasicNameValuePair> listBitrates = getBitRate();

        for (int i = 0; i < listBitrates.size(); i++) {
            if (listBitrates.get(i).getValue().equals(String.valueOf(bitrate))) {
                return i;
            }
        }
        if (listBitrates.size() > 2)
            return 2;
        else if (listBitrates.size() > 1)
            return 1;
        else return 0;
    }

    /**
     * String comparison against the values "90", "0" and "-1". An unknown saved value gives 0,
     * landscape.
     */
    public int getCurrentOrientation(int orientation) {
        ArrayList<BasicNameValuePair> listorientation = getOrientation();
        for (int i = 0; i < listorientation.size(); i++) {
            if (listorientation.get(i).getValue().equals(String.valueOf(orientation)))
                return i;
        }
        return 0;
    }

    /**
     * Converts each Point in the static list to a Size, keeping the list order that the spinner
     * positions depend on.
     */
    public ArrayList<Size> getResolution() {
        ArrayList<Size> listResolution = new ArrayList<>();
        for (android.graphics.Point size : CustomApplication.mListResolution)
            listResolution.add(new Size(size.x, size.y));
        return listResolution;
    }

    /**
     * Label and value are the same text, width, "X", then height, for example "1920X1080".
     */
    public ArrayList<BasicNameValuePair> getResolutionString() {
        ArrayList<BasicNameValuePair> listResolution = new ArrayList<>();
        for (android.graphics.Point size : CustomApplication.mListResolution)
            listResolution.add(new BasicNameValuePair(size.x + "X" + size.y, size.x + "X" + size.y));
        return listResolution;
    }

    /**
     * The order here fixes the position-to-angle mapping used in loadUI: landscape 90, portrait 0,
     * auto -1.
     */
    public ArrayList<BasicNameValuePair> getOrientation() {
        ArrayList<BasicNameValuePair> listOrientation = new ArrayList<>();
        listOrientation.add(new BasicNameValuePair((getResources().getString(R.string.landscape)), "90"));
        listOrientation.add(new BasicNameValuePair((getResources().getString(R.string.portrait)), "0"));
        listOrientation.add(new BasicNameValuePair(getResources().getString(R.string.auto), "-1"));
        return listOrientation;
    }

    /**
     * Values are powers of 1024 stored as decimal strings. With a limit of at least 3 MiB, the
     * list holds only steps up to that limit. Example: a limit of 5 MiB gives 1, 2, 3 and 4 MB/S,
     * four entries. Below 3 MiB, the full fixed list of six entries is returned.
     */
    public ArrayList<BasicNameValuePair> getBitRate() {
        Log.v("debug", "max bitrate =" + CustomApplication.mMaxBitRate);
        if (CustomApplication.mMaxBitRate >= 3 * 1024 * 1024) {
            ArrayList<BasicNameValuePair> listBitRate = new ArrayList<>();
            if (CustomApplication.mMaxBitRate >= 1024 * 1024) {
                listBitRate.add(new BasicNameValuePair("1 MB/S", String.valueOf(1024 * 1024)));
            } else {
                listBitRate.add(new BasicNameValuePair("1 MB/S", String.valueOf(CustomApplication.mMaxBitRate)));
            }
            if (CustomApplication.mMaxBitRate >= 2 * 1024 * 1024)
                listBitRate.add(new BasicNameValuePair("2 MB/S", String.valueOf(2 * 1024 * 1024)));
            if (CustomApplication.mMaxBitRate >= 3 * 1024 * 1024)
                listBitRate.add(new BasicNameValuePair("3 MB/S", String.valueOf(3 * 1024 * 1024)));
            if (CustomApplication.mMaxBitRate >= 4 * 1024 * 1024)
                listBitRate.add(new BasicNameValuePair("4 MB/S", String.valueOf(4 * 1024 * 1024)));
            if (CustomApplication.mMaxBitRate >= 8 * 1024 * 1024)
                listBitRate.add(new BasicNameValuePair("8 MB/S", String.valueOf(8 * 1024 * 1024)));
            if (CustomApplication.mMaxBitRate >= 16 * 1024 * 1024)
                listBitRate.add(new BasicNameValuePair("16 MB/S", String.valueOf(16 * 1024 * 1024)));
            return listBitRate;
        } else {
            ArrayList<BasicNameValuePair> listBitRate = new ArrayList<>();
            listBitRate.add(new BasicNameValuePair("1 MB/S", String.valueOf(1024 * 1024)));
            listBitRate.add(new BasicNameValuePair("2 MB/S", String.valueOf(2 * 1024 * 1024)));
            listBitRate.add(new BasicNameValuePair("3 MB/S", String.valueOf(3 * 1024 * 1024)));
            listBitRate.add(new BasicNameValuePair("4 MB/S", String.valueOf(4 * 1024 * 1024)));
            listBitRate.add(new BasicNameValuePair("8 MB/S", String.valueOf(8 * 1024 * 1024)));
            listBitRate.add(new BasicNameValuePair("16 MB/S", String.valueOf(16 * 1024 * 1024)));
            return listBitRate;
        }
    }


    /**
     * A limit of 10 or more gives 20 (or the limit itself when it is under 20), followed by each
     * of 30, 40, 50 and 60 that fits. Example: 45 gives 20, 30, 40, and 15 gives a single "15
     * FPS". Below 10, the fixed list 20 to 60 is used.
     */
    public ArrayList<BasicNameValuePair> getFPS() {

        if (CustomApplication.mMaxFPS >= 10) {
            ArrayList<BasicNameValuePair> listBitRate = new ArrayList<>();
            if (CustomApplication.mMaxFPS >= 20)
                listBitRate.add(new BasicNameValuePair("20 FPS", String.valueOf(20)));
            else {
                listBitRate.add(new BasicNameValuePair(String.valueOf(CustomApplication.mMaxFPS) + " FPS", String.valueOf(CustomApplication.mMaxFPS)));
            }
            if (CustomApplication.mMaxFPS >= 30)
                listBitRate.add(new BasicNameValuePair("30 FPS", String.valueOf(30)));
            if (CustomApplication.mMaxFPS >= 40)
                listBitRate.add(new BasicNameValuePair("40 FPS", String.valueOf(40)));
            if (CustomApplication.mMaxFPS >= 50)
                listBitRate.add(new BasicNameValuePair("50 FPS", String.valueOf(50)));
            if (CustomApplication.mMaxFPS >= 60)
                listBitRate.add(new BasicNameValuePair("60 FPS", String.valueOf(60)));
            return listBitRate;
        } else {
            Log.v("debug", "CustomApplication.mMaxFPS =" + CustomApplication.mMaxFPS);
            ArrayList<BasicNameValuePair> listBitRate = new ArrayList<>();
            listBitRate.add(new BasicNameValuePair("20 FPS", String.valueOf(20)));
            listBitRate.add(new BasicNameValuePair("30 FPS", String.valueOf(30)));
            listBitRate.add(new BasicNameValuePair("40 FPS", String.valueOf(40)));
            listBitRate.add(new BasicNameValuePair("50 FPS", String.valueOf(50)));
            listBitRate.add(new BasicNameValuePair("60 FPS", String.valueOf(60)));
            return listBitRate;
        }
    }


    @Override
    public void onResume() {
        // Refreshes the screen from saved settings on every return to the fragment, for example
        // after the PIN or write-settings screens.
        loadUI();
        super.onResume();

        // Resume the AdView.
        gAdView.resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The native ad is released together with the views it was registered on.
        if (nativeAd != null)
            nativeAd.destroy();
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        gAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Banner activity is paused while the fragment is not in the foreground.
        gAdView.pause();
        super.onPause();
    }

}
