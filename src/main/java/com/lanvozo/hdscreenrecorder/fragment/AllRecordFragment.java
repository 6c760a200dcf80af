/*
 * Shows the saved screen recordings in a list and drives starting and stopping a recording from a
 * floating button, with an ad slot under the list. onCreateView calls init, which wires the button
 * and list and registers this fragment with Application for load results; loadAllRecorder shows a
 * loading frame, and onLoadSucceed or onLoadFailed hide it on the UI thread. A button press when
 * MainActivity is not recording checks the microphone and the overlay permission (request code 20)
 * before startRecording, which starts a blinking-icon thread and calls MainActivity.shareScreen; a
 * press while recording calls stopRecording. The thread and stopChangeIcon share mThread and
 * mFloatingActionButton, so init must run before any blinking starts. For ads, a native ad is
 * tried first and a banner is loaded only if it fails.
 */
package com.lanvozo.hdscreenrecorder.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanvozo.hdscreenrecorder.R;
import com.lanvozo.hdscreenrecorder.activity.MainActivity;
import com.lanvozo.hdscreenrecorder.adapter.AllRecordAdapter;
import com.lanvozo.hdscreenrecorder.application.Application;
import com.lanvozo.hdscreenrecorder.model.ScreenRecord;
import com.lanvozo.hdscreenrecorder.notify.OnLoadAllRecorderCallback;
import com.lanvozo.hdscreenrecorder.notify.OnStopRecorderListener;
import com.lanvozo.hdscreenrecorder.service.CallRecorderService;
import com.lanvozo.hdscreenrecorder.ui.FloatingActionButton;
import com.lanvozo.hdscreenrecorder.ulti.Utilities;

import java.util.ArrayList;
import java.util.List;

public class AllRecordFragment extends Fragment implements OnLoadAllRecorderCallback {

    private FloatingActionButton mFloatingActionButton;

    private static final String ARG_POSITION = "position";
    private int position;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment; ChangeIconThread sends every icon change through it instead of touching the view
     * from its own thread.
     */
    private Handler mHandler = new Handler();
    private ListView mLivAllRecord;
    /**
     * Backing list of the adapter made in init; onLoadSucceed changes its contents in place rather
     * than assigning a new list, so the adapter keeps seeing the same instance.
     */
    private ArrayList<ScreenRecord> mListCallRecord = new ArrayList<ScreenRecord>();
    private FrameLayout mFrmDialog;
    private LinearLayout mLnAds;
    private AllRecordAdapter mAllRecordAdapter;
    /**
     * Request code for the video viewer opened by startViewVideo.
     */
    public static int REQUEST_CODE = 1000;

    /**
     * Reused by the button handler: it first holds MainActivity.isRecording(), is set to true on
     * the mic-available path, and onActivityResult reads it to choose mic or no-mic recording
     * after the overlay settings screen returns.
     */
    private boolean isMicRecording = true;// give default is record with mic

    /**
     * Most recently started blinking thread; stopChangeIcon and onDestroyView stop only this
     * instance.
     */
    ChangeIconThread mThread;
    /**
     * Registered with MainActivity in onCreateView; when a recording ends it resets the icon and
     * reloads the list so the new file appears.
     */
    private OnStopRecorderListener mOnStopRecorderListener = new OnStopRecorderListener() {

        @Override
        public void onStopRecorder() {
            stopChangeIcon();
            loadAllRecorder();
        }
    };

    private void startChangeIcon() {
        mThread = new ChangeIconThread();
        mThread.start();
    }

    /**
     * Sets the stop flag before resetting the icon; blink runnables already queued on mHandler
     * check that flag, so none of them can overwrite the camcorder icon afterwards.
     */
    private void stopChangeIcon() {
        if (mThread != null) {
            mThread.stopThread();
        }
        mFloatingActionButton.setDrawableIcon(getResources().getDrawable(R.drawable.ic_videocam));

    }

    /**
     * Alternates the button between the checked and unchecked radio icons every 500 ms while a
     * recording runs; the worker thread only sleeps and posts, and all view changes run through
     * mHandler.
     */
    private class ChangeIconThread extends Thread {
        private boolean isStop = false;
        private boolean isOn = true;

        public void stopThread() {
            isStop = true;
        }

        @Override
        public void run() {
            // First pass posts the checked icon, the next the unchecked one, so one full blink
            // takes 2 × 500 ms = 1 s.
            while (!isStop) {
                if (isOn) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the runnable runs, because stopThread may have
                            // been called after it was posted.
                            if (!isStop) {
                                mFloatingActionButton.setDrawableIcon(getResources().getDrawable(
                                        R.drawable.ic_radio_button_checked));
                            }
                        }
                    });
                    isOn = false;
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isStop) {
                                mFloatingActionButton.setDrawableIcon(getResources().getDrawable(
                                        R.drawable.ic_radio_button_unchecked));
                            }
                        }
                    });
                    isOn = true;
                }
                // An interrupt only ends the current sleep; the loop keeps going until isStop is
                // set.
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.v("debug", "changeicon");
            }
            // The thread was built without a Runnable, so Thread.run does nothing here.
            super.run();
        }

    }

    /**
     * The icon starts blinking before capture is requested; if the capture request comes back with
     * anything other than RESULT_OK, mOnActivityResultListener stops the blinking again.
     */
    private void startRecording(boolean isMic) {
        startChangeIcon();
        ((MainActivity) getActivity()).shareScreen(isMic);
    }

    /**
     * Registered with MainActivity in onCreateView, so it sees results the activity receives,
     * including the screen capture request with CallRecorderService.PERMISSION_CODE.
     */
    private PreferenceManager.OnActivityResultListener mOnActivityResultListener = new PreferenceManager.OnActivityResultListener() {

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any other result than RESULT_OK for the screen capture request means capture was
            // not started, so the blinking that startRecording() began is undone here. The
            // listener always reports the result as handled.
            if (resultCode != Activity.RESULT_OK) {
                if (requestCode == CallRecorderService.PERMISSION_CODE) {
                    stopChangeIcon();
                }

            }
            return true;

        }
    };

    /**
     * Shows the loading frame and asks Application for the recordings; onLoadSucceed and
     * onLoadFailed, which init registers, hide the frame again.
     */
    public void loadAllRecorder() {
        mFrmDialog.setVisibility(View.VISIBLE);
        Application.getInstance(getActivity()).loadAllRecorder();
    }

    /**
     * Stops the recording in MainActivity first, then resets the icon and reloads the list.
     */
    private void stopRecording() {
        ((MainActivity) getActivity()).stopRecord();
        stopChangeIcon();
        loadAllRecorder();
    }

    /**
     * Stores the position in the arguments Bundle under ARG_POSITION.
     */
    public static AllRecordFragment newInstance(int position) {
        AllRecordFragment f = new AllRecordFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Below API 23 the overlay permission needs no runtime grant, so true is returned; from API 23
     * Settings.canDrawOverlays decides.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isSystemAlertPermissionGranted(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * On API 23 and up, opens the system overlay-permission screen for this package; below that
     * nothing is launched and so no result comes back. The package name comes from context, or
     * from the fragment's activity when context is null, and the result goes to the fragment when
     * one is given, otherwise to the activity.
     */
    public static void requestSystemAlertPermission(Activity context, Fragment fragment, int requestCode) {
        final String packageName;
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            if (context == null) {
                packageName = fragment.getActivity().getPackageName();
            } else {
                packageName = context.getPackageName();
            }
            final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName));
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                context.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Native ad layout, null until a native ad has loaded; onError hides it when the banner takes
     * over.
     */
    private LinearLayout adView;
    private AdView gAdView;
    private NativeAd nativeAd;

    /**
     * Starts a native ad load; its onError builds a request for the banner gAdView, and its
     * onAdLoaded hides the banner and fills the container with the native layout.
     */
    private void initAdview(View rootView) {

        final RelativeLayout adViewContainer = (RelativeLayout) rootView.findViewById(R.id.adViewContainer);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        gAdView = (AdView) rootView.findViewById(R.id.adView);
        // The banner shows itself only once an ad has loaded and hides again on failure.
        gAdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                gAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                gAdView.setVisibility(View.VISIBLE);
            }
        });

        nativeAd = new NativeAd(getActivity(), getResources().getString(R.string.fb_na_id));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad callbacks can arrive after the fragment has been detached, when getResources
                // and getActivity can no longer be used, so they return early.
                if (!isAdded()) {
                    return;
                }

                AdRequest request;
                // When Utilities.IS_SHOW_TEST_DEVICE is set, the emulator and the configured
                // device id are added as test devices.
                if (Utilities.IS_SHOW_TEST_DEVICE) {
                    request = new AdRequest.Builder()
                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .addTestDevice(getResources().getString(R.string.test_devices_id))
                            .build();
                } else {
                    request = new AdRequest.Builder()
                            .build();
                }
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                gAdView.loadAd(request);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (!isAdded()) {
                    return;
                }
                // A native ad has won, so the banner is hidden before the native layout is
                // inflated into the container.
                gAdView.setVisibility(View.GONE);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Add the ad view to your activity layout
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout2, adViewContainer, false);
                adViewContainer.addView(adView);

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                // The AdChoices view for this ad goes into its own container inside the native
                // layout.
                AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Only the title and call-to-action button are passed as clickable views for the
                // container registered here.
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

    /**
     * init runs first so mFloatingActionButton exists before startChangeIcon; if MainActivity is
     * already recording when the view is rebuilt, the icon starts blinking again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_layout, container, false);
        init(rootView);

        ((MainActivity) getActivity()).regisOnActivityResultListener(mOnActivityResultListener);
        Log.v("debug", "onCreateView ");
        if (((MainActivity) getActivity()).isRecording()) {
            startChangeIcon();
        }

        // An intent carrying ACTION_STOP stops the recording when the fragment's view is created.
        // Launches from recent apps are skipped, because they carry the old intent again, and the
        // extra is removed so a later view rebuild does not stop a new recording.
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().getStringExtra(CallRecorderService.ACTION) != null) {
                if (getActivity().getIntent().getStringExtra(CallRecorderService.ACTION)
                        .equals(CallRecorderService.ACTION_STOP)) {
                    Log.v("debug", " action stop");
                    int sourceFlags = getActivity().getIntent().getFlags();
                    if ((sourceFlags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                        stopRecording();
                        getActivity().getIntent().removeExtra(CallRecorderService.ACTION);
                    }
                }
            }
        }

        ((MainActivity) getActivity()).regisOnStopRecorder(mOnStopRecorderListener);
        initAdview(rootView);

        return rootView;
    }

    /**
     * Passing null unregisters the stop listener from MainActivity; the banner is destroyed here,
     * while the native ad is destroyed in onDestroyView.
     */
    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).regisOnStopRecorder(null);
        if (gAdView != null) {
            gAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Request code 20 comes from requestSystemAlertPermission. resultCode is not used; the overlay
     * permission is checked again directly. Example: the user pressed the button with no mic
     * available, so isMicRecording stayed false, and after the grant the recording starts without
     * sound.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("debug", "onActivityResult " + requestCode + "--------" + resultCode);
        if (requestCode == 20) {
            boolean canDrawOver = isSystemAlertPermissionGranted(getActivity());
            if (canDrawOver) {
                ((MainActivity) getActivity()).initializeBubblesManager();
                startRecording(isMicRecording);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startViewVideo(ScreenRecord record) {
        String url = record.getPath();
        Log.v("debug", "url = " + url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + url), "video/*");
        getActivity().startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * Wires the record/stop button and the list, and registers this fragment as the Application's
     * load callback.
     */
    private void init(View rootView) {
        mFloatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fabButton);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false means no recording is running, so this press starts one; true means it
                // stops the current one.
                isMicRecording = ((MainActivity) getActivity()).isRecording();
                if (!isMicRecording) {
                    // When the mic check fails, the user can record without sound or cancel;
                    // neither dialog can be dismissed by tapping outside.
                    boolean isMicvalidate = Utilities.validateMicAvailability();
                    Log.v("debug", "isMicvalidate = " + isMicvalidate);
                    if (!isMicvalidate) {

                        MaterialDialog.Builder mDialog = new MaterialDialog.Builder(getActivity())
                                .title(getResources().getString(R.string.microphone_warning))
                                .positiveText(getActivity().getResources().getString(R.string.recording_without_sound))
                                .theme(Theme.LIGHT)
                                .neutralText(getActivity().getResources().getString(R.string.cancel))
                                .cancelable(false)
                                .forceStacking(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // The user chose recording without sound. If the overlay
                                        // permission is missing, it is requested with code 20, and
                                        // onActivityResult then starts recording with
                                        // isMicRecording still false.
                                        if (!isSystemAlertPermissionGranted(getActivity())) {
                                            Log.v("debug", "requestSystemAlertPermission");
                                            // show dialog require permission
                                            MaterialDialog.Builder mDialog = new MaterialDialog.Builder(getActivity())
                                                    .title(getResources().getString(R.string.requires_drawing_permission))
                                                    .positiveText(
                                                            getActivity().getResources().getString(R.string.ok))
                                                    .theme(Theme.LIGHT)
                                                    .neutralText(
                                                            getActivity().getResources().getString(R.string.cancel))
                                                    .cancelable(false)
                                                    .forceStacking(false)
                                                    .callback(new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void onPositive(MaterialDialog dialog) {
                                                            requestSystemAlertPermission(getActivity(),
                                                                    AllRecordFragment.this, 20);

                                                        }

                                                        @Override
                                                        public void onNeutral(MaterialDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            mDialog.show();
                                        } else {
                                            startRecording(false);
                                        }
                                    }

                                    @Override
                                    public void onNeutral(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });

                        mDialog.show();
                    } else {// mic available
                        // Set before any permission request, so that onActivityResult starts a mic
                        // recording once the overlay permission is granted.
                        isMicRecording = true;
                        if (!isSystemAlertPermissionGranted(getActivity())) {
                            Log.v("debug", "requestSystemAlertPermission");
                            // show dialog require permission
                            MaterialDialog.Builder mDialog = new MaterialDialog.Builder(getActivity())
                                    .title(getResources().getString(R.string.requires_drawing_permission))
                                    .positiveText(getActivity().getResources().getString(R.string.ok))
                                    .theme(Theme.LIGHT)
                                    .neutralText(getActivity().getResources().getString(R.string.cancel))
                                    .cancelable(false)
                                    .forceStacking(false)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            requestSystemAlertPermission(getActivity(), AllRecordFragment.this, 20);

                                        }

                                        @Override
                                        public void onNeutral(MaterialDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                            mDialog.show();
                        } else {
                            startRecording(true);
                        }
                    }

                } else {
                    stopRecording();
                }

            }
        });

        mFrmDialog = (FrameLayout) rootView.findViewById(R.id.frm_dialog);
        mLivAllRecord = (ListView) rootView.findViewById(R.id.liv_allRecord);
        // The adapter gets the same list object that onLoadSucceed refills, so
        // notifyDataSetChanged is enough to refresh the view.
        mAllRecordAdapter = new AllRecordAdapter(getActivity(), 0, mListCallRecord);
        mLivAllRecord.setAdapter(mAllRecordAdapter);
        Log.v("debug", "onclick in list1");
        mLivAllRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.v("debug", "onclick in list");
                // The position indexes mListCallRecord directly, which matches because the list
                // shows exactly that list with no header rows added.
                startViewVideo(mListCallRecord.get(position));
                // Called right after the viewer has been started, so the custom enter and exit
                // animations apply to that change of screen.
                getActivity().overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);

            }
        });

        Application.getInstance(getActivity()).regisOnLoadAllRecorderCallback(this);
    }

    /**
     * Releases the native ad and stops the blinking thread, whose posts would otherwise keep
     * changing the icon of a view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        if (mThread != null) {
            mThread.stopThread();
        }
    }

    /**
     * Reloads the list each time the fragment resumes, so recordings made while it was in the
     * background appear.
     */
    @Override
    public void onResume() {
        mFrmDialog.setVisibility(View.VISIBLE);
        loadAllRecorder();
        if (gAdView != null) {
            gAdView.resume();
        }

        super.onResume();
    }

    /**
     * The banner is paused here and resumed in onResume.
     */
    @Override
    public void onPause() {
        if (gAdView != null) {
            gAdView.pause();
        }
        super.onPause();
    }

    /**
     * May be called off the main thread, so the list update runs through runOnUiThread; when the
     * fragment is not attached to an activity the result is dropped. The list is cleared and
     * refilled, so an empty result shows an empty list.
     */
    @Override
    public void onLoadSucceed(final ArrayList<ScreenRecord> listRecord) {
        Log.v("debug", " onLoadSucceed  " + listRecord.size());
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListCallRecord.clear();
                    mListCallRecord.addAll(listRecord);
                    mAllRecordAdapter.notifyDataSetChanged();
                    mFrmDialog.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    public void onLoadFailed(int error) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrmDialog.setVisibility(View.GONE);
                }
            });
        }
    }

}
