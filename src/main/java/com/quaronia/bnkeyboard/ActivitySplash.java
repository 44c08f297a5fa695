/*
 * Launcher activity that adds one use to the rate-us count, starts the setup screen ActivityMain_1
 * and finishes itself, so pressing back from setup does not return here.
 */
package com.quaronia.bnkeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: counts one use towards the rate-us prompt, then opens the setup screen.
 */
public class ActivitySplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLessDialog.incrementRateUsCount(this, false);
        startActivity(new Intent(this, ActivityMain_1.class));
        finish();
    }
}
