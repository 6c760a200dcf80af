/*
 * The PIN screen of the app lock (lollipin). The caller picks the mode with the "type" extra:
 * 0 creates a passcode, 2 changes it, 4 unlocks the app. Back cancels creating a passcode as well
 * as changing one, and cancels the unlock, so the screen that asked for the PIN can close.
 */
package com.lanvozo.hdscreenrecorder.activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.lanvozo.hdscreenrecorder.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomPinActivity extends AppLockActivity {

    @Override
    public void showForgotDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.forgot_pin_message)
                .positiveText(R.string.ok)
                .theme(Theme.LIGHT)
                .show();
    }

    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public void onPinSuccess(int attempts) {
    }

    @Override
    public List<Integer> getBackableTypes() {
        List<Integer> types = new ArrayList<>(super.getBackableTypes());
        types.addAll(Arrays.asList(AppLock.ENABLE_PINLOCK, AppLock.CONFIRM_PIN, AppLock.UNLOCK_PIN));
        return types;
    }
}
