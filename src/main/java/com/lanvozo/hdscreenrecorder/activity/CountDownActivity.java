/*
 * Shows a short countdown while recording begins, then sends the user to the home screen and puts
 * up the floating record button. Recording is started in initView, which runs only after
 * BaseActivity has bound the service. If starting fails, the user is returned to MainActivity.
 */
package com.lanvozo.hdscreenrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;

import com.lanvozo.hdscreenrecorder.R;
import com.lanvozo.hdscreenrecorder.view.TextViewPlus;

public class CountDownActivity extends BaseActivity {

    private TextViewPlus mTxvTime;
    private Handler mHandler = new Handler();
    /**
     * Runs for 4000 ms and ticks every 1000 ms; onTick shows whole seconds left by integer
     * division, so 2999 ms displays as 2.
     */
    private CountDownTimer timer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mTxvTime.setText(String.valueOf(millisUntilFinished / 1000));

        }

        @Override
        public void onFinish() {
            gotoHome();
            finish();
        }
    };


    public void gotoHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // mService is non-null here because the timer is only started from initView, after the
        // service has connected.
        mService.createRecordButton();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_down_layout);
    }


    @Override
    public void initView() {
        super.initView();
        overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);

        if (mService.startRecord()) {

            mTxvTime = (TextViewPlus) findViewById(R.id.txv_format);
            timer.start();
        } else {
            Intent mIntent = new Intent(this, MainActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
            startActivity(mIntent);
            finish();
        }

    }

}
