/*
 * Base screen that keeps a CallRecorderService running and bound for as long as the activity
 * lives. onCreate starts the service only when Utilities.isMyServiceRunning reports it is not
 * running, and then binds to it. When the binder arrives, mService is set and the initView hook
 * runs, so subclasses do their service-dependent setup there rather than in onCreate. mService is
 * null before the connection and after a disconnection.
 */
package com.lanvozo.hdscreenrecorder.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lanvozo.hdscreenrecorder.service.CallRecorderService;
import com.lanvozo.hdscreenrecorder.ulti.Utilities;

public class BaseActivity extends AppCompatActivity implements ServiceConnection {
    private boolean SystemAlertWindowIsGranted = false;
    private boolean InternetIsGranted = false;
    private boolean RecordAudioIsGranted = false;
    private boolean WriteExternalIsGranted = false;
    private boolean WakeLockIsGranted = false;
    private boolean ModifyAudioSettingIsGranted = false;
    private boolean WriteSettingIsGranted = false;
    private boolean AccessNetworkStateIsGranted = false;
    /**
     * Set only in onServiceConnected, so callers must not use it before initView has run.
     */
    public CallRecorderService mService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        CallRecorderService.LocalBinder mLocalBinder = (CallRecorderService.LocalBinder) binder;
        mService = mLocalBinder.getService();
        initView();
        Log.v("debug", "onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.v("debug", " onServiceDisconnected");
        mService = null;
    }

    /**
     * Returns true whenever the permission is not currently granted, so the answer depends only on
     * grant state and not on earlier denials.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent mIntent = new Intent(this, CallRecorderService.class);
        // Starting the service before binding makes it a started service, so it keeps running
        // after this activity unbinds in onDestroy.
        if (!Utilities.isMyServiceRunning(this)) {
            startService(mIntent);
        }
        bindService(mIntent, this, BIND_AUTO_CREATE);


    }


    /**
     * Hook called after each service connection; empty here and overridden by subclasses that need
     * mService.
     */
    public void initView() {

    }

    @Override
    protected void onDestroy() {
        Log.v("debug", "ondestroy activity");
        super.onDestroy();
        unbindService(this);
    }

}
