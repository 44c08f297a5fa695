/*
 * Guides the user through enabling this keyboard and making it the default input method. While the
 * activity is resumed, a CountDownTimer calls refreshKeyboardState every second to update two
 * status icons from the enabled input method list and the secure default setting. As soon as this
 * package is the default, it opens ActivityMain_2 and finishes. The buttons read keyboardEnabled,
 * so their behaviour follows the last refresh.
 */
package com.quaronia.bnkeyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

public class ActivityMain_1 extends AppCompatActivity {

    ImageView keyboardEnablerIcon;
    ImageView keyboardSelectorIcon;
    Button enableKeyboardButton;
    Button selectKeyboardButton;

    /**
     * Written by refreshKeyboardState; the two button handlers read them.
     */
    boolean keyboardEnabled = false;
    boolean defaultKeyboardSet = false;

    //This polltimer is for quick setup of keyboard checker.
    private CountDownTimer pollTimer = null;

    /**
     * This method changes the icon of the keyboard set up checker.
     */
    private void refreshKeyboardState() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imeManager != null) {

            List<InputMethodInfo> enabledImes = imeManager.getEnabledInputMethodList();

            for (int i = 0; i < enabledImes.size(); ++i) {

                InputMethodInfo method = enabledImes.get(i);
                // Assigned on each pass, and the loop stops at the first match, so a match leaves
                // it true. Package names are compared without regard to case.
                keyboardEnabled = this.getPackageName().equalsIgnoreCase(method.getPackageName());

                if (keyboardEnabled) {
                    break;
                }
            }

            if (keyboardEnabled) {
                keyboardEnablerIcon.setImageResource(R.mipmap.img_keyboard_enable_true);
            } else {
                keyboardEnablerIcon.setImageResource(R.mipmap.img_keyboard_enable_false);
            }

            // The secure setting holds a package/class id, so a prefix match on the package name
            // is enough. Some devices leave it unset.
            String defaultIme = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            defaultKeyboardSet = defaultIme != null && defaultIme.startsWith(this.getPackageName());

            if (defaultKeyboardSet) {
                keyboardSelectorIcon.setImageResource(R.mipmap.img_keyboard_enable_true);
                // Finishing removes the setup screen once setup is complete; onPause then cancels
                // the poll.
                startActivity(new Intent(this, ActivityMain_2.class));
                finish();
                return;
            }
            keyboardSelectorIcon.setImageResource(R.mipmap.img_keyboard_enable_false);
        }
    }

    void startPolling() {
        // Ticks once a second for 5·60·1000 = 300000 ms, about 300 checks, then stops until the
        // next onResume. onTick runs on the thread that created the timer, here the main thread,
        // so it may touch views.
        pollTimer = new CountDownTimer(5 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                refreshKeyboardState();
            }

            @Override
            public void onFinish() {
            }
        };
        pollTimer.start();
    }

    /**
     * Paired with startPolling through onPause and onResume, so only one timer runs and none keeps
     * running while the screen is hidden.
     */
    void stopPolling() {
        if (pollTimer != null) {

            pollTimer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_1);

        enableKeyboardButton = findViewById(R.id.btn_enable_keyboard);
        selectKeyboardButton = findViewById(R.id.btn_select_keyboard);
        keyboardEnablerIcon = findViewById(R.id.iv_keyboard_enabler);
        keyboardSelectorIcon = findViewById(R.id.iv_keyboard_selector);

        enableKeyboardButton.setOnClickListener(v -> {
            if (keyboardEnabled) {
                Toast.makeText(this, "Successfully Done!", Toast.LENGTH_SHORT).show();
            } else {
                // Opens the system input method settings, where the keyboard is switched on; the
                // poll notices the change.
                startActivity(new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS));
            }
        });

        selectKeyboardButton.setOnClickListener(v -> {
            if (!keyboardEnabled) {
                Toast.makeText(this, "Enable Keyboard First", Toast.LENGTH_SHORT).show();
            } else {
                InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imeManager != null) {
                    // The picker is a system dialog; both the refresh right after it and the
                    // ongoing poll look for the user's choice.
                    imeManager.showInputMethodPicker();
                    refreshKeyboardState();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPolling();
    }
}
