/*
 * Runs the start-up path both as a test and as a plain program. main hands the class to JUnit. The
 * one test sets a default input method, then builds the splash screen and feeds the intent it
 * starts into the next screen. It then types through KeyboardHarness and prints what each step
 * shows.
 */
package com.quaronia.bnkeyboard;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start: does the phone's part under Robolectric. The phone has a default input method,
 * the home screen launches the launcher activity, and the keyboard is shown on an editor and
 * typed on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartExample.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // The exit code is 0 only when every test passed and 1 otherwise, so a script that runs
        // main can tell the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // This is written into the Robolectric application's secure settings before any activity
        // is built, so anything that reads it while the screens set up finds a value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ActivitySplash.class.getName());
        // setup() takes the activity through create, start and resume before get() returns it.
        Activity launcher = Robolectric.buildActivity(ActivitySplash.class, home).setup().get();
        // The next screen is built from the intent the splash screen started during its setup, not
        // from a new one, so whatever that intent carries is kept.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ActivityMain_1.class, next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + screen.getString(R.string.setup_title) + ")");

        KeyboardHarness keyboard = new KeyboardHarness();
        keyboard.type(2453, 2494, 32, 55012, 'h', 'i');
        System.out.println("Editor: " + keyboard.text());
    }
}
