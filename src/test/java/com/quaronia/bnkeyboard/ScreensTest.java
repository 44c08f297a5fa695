/*
 * Robolectric tests that start each app screen through its activity and check the started intents,
 * toasts, view state and shared my_prefs values. setUp makes another keyboard the system default,
 * so every test begins with this keyboard not chosen. Dialog tests build ActivityLessDialog with a
 * dialog_code extra and press buttons through click, which drains the main looper so the button
 * handlers run.
 */
package com.quaronia.bnkeyboard;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaronia.keyboarddata.KeyboardSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher, setup, customize, help and dialog screens, each started as the phone starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Another keyboard is the default input method.
        setDefaultInputMethod("com.android.inputmethod.latin/.LatinIME");
    }

    private void setDefaultInputMethod(String id) {
        // Passing null leaves the secure setting with no default input method.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    private static Intent started(Activity activity) {
        // Takes the next started intent off the queue, so repeated calls see starts in order and
        // get null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int rateUsCount(Context context) {
        // Reads the rate-us counter straight from the preference file, giving 0 when it was never
        // written.
        return context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getInt("rate_us_value", 0);
    }

    @Test
    public void launcherCountsAUseAndOpensSetup() {
        // setup runs create, start and resume, so the launcher's increment and redirect have
        // already happened.
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(ActivityMain_1.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Each test starts with empty preferences, so one launch gives 1.
        assertEquals(1, rateUsCount(app));
    }

    @Test
    public void setupWithTheKeyboardDisabled() {
        ActivityMain_1 setup = Robolectric.buildActivity(ActivityMain_1.class).setup().get();
        KeyboardHarness.idle();
        // Select is tried before enable: while the keyboard is not enabled, select only shows a
        // toast.
        setup.findViewById(R.id.btn_select_keyboard).performClick();
        assertEquals("Enable Keyboard First", ShadowToast.getTextOfLatestToast());
        setup.findViewById(R.id.btn_enable_keyboard).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started(setup).getAction());
        // getCreatedFromResId shows which mipmap the ImageView was given, here the not-enabled
        // image.
        assertEquals(R.mipmap.img_keyboard_enable_false, shadowOf(((ImageView) setup.findViewById(R.id.iv_keyboard_enabler)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void setupEnabledThenDefaultMovesOn() {
        // Registers this app's SoftKeyboard as an enabled input method, so the setup screen treats
        // the keyboard as enabled.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), SoftKeyboard.class.getName(), "Bangla", null)));
        // Some devices leave the default input method unset until one is picked.
        setDefaultInputMethod(null);
        ActivityMain_1 setup = Robolectric.buildActivity(ActivityMain_1.class).setup().get();
        KeyboardHarness.idle();
        setup.findViewById(R.id.btn_select_keyboard).performClick();
        assertEquals(R.mipmap.img_keyboard_enable_true, shadowOf(((ImageView) setup.findViewById(R.id.iv_keyboard_enabler)).getDrawable()).getCreatedFromResId());
        setup.findViewById(R.id.btn_enable_keyboard).performClick();
        // With the keyboard already enabled, the enable button shows a success toast instead of
        // opening settings, and the screen stays open.
        assertEquals("Successfully Done!", ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());

        // A package/.Class id naming this app's service makes it the default input method.
        setDefaultInputMethod(app.getPackageName() + "/.SoftKeyboard");
        setup.findViewById(R.id.btn_select_keyboard).performClick();
        // Once this keyboard is the default, select opens the customize screen and closes setup.
        assertEquals(ActivityMain_2.class.getName(), started(setup).getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    /**
     * setProgress alone does not call the touch callbacks, so the test calls start and stop
     * tracking itself, as a drag would.
     */
    private static void slide(SeekBar bar, int level) {
        bar.setProgress(level);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void customizeSlidersPreviewAndStore() {
        ActivityMain_2 customize = Robolectric.buildActivity(ActivityMain_2.class).setup().get();
        // The stored defaults show as text: theme level 10 and keys alpha 90.
        assertEquals("10", ((TextView) customize.findViewById(R.id.tv_adj_theme)).getText().toString());
        assertEquals("90", ((TextView) customize.findViewById(R.id.tv_adj_keys_bg)).getText().toString());
        // Keys level 90 shows as image alpha 225, that is 90 * 2.5; level 20 below gives 50 the
        // same way.
        assertEquals(225, ((ImageView) customize.findViewById(R.id.iv_keys_bg)).getImageAlpha());

        // Cleared first, so the later check shows the slider set the flag.
        LatinKeyboardView.drawablesDirty = false;
        slide(customize.findViewById(R.id.sb_adjust_theme), 60);
        assertEquals("60", ((TextView) customize.findViewById(R.id.tv_adj_theme)).getText().toString());
        // The value is stored as soon as tracking stops.
        assertEquals(60, KeyboardSettings.getThemeBgLevel(app));
        assertTrue(LatinKeyboardView.drawablesDirty);

        slide(customize.findViewById(R.id.sb_adjust_keys_bg), 20);
        assertEquals(50, ((ImageView) customize.findViewById(R.id.iv_keys_bg)).getImageAlpha());
        assertEquals(20, KeyboardSettings.getKeysBgAlpha(app));

        LatinKeyboardView.paintsDirty = false;
        slide(customize.findViewById(R.id.sb_adjust_keys_text), 70);
        assertEquals("70", ((TextView) customize.findViewById(R.id.tv_adj_keys_text)).getText().toString());
        assertEquals(70, KeyboardSettings.getKeysTextLevel(app));
        assertTrue(LatinKeyboardView.paintsDirty);
    }

    @Test
    public void customizeResetRestoresDefaultsAndRestarts() {
        // Non-default values are stored first so the reset has something to undo.
        KeyboardSettings.setThemeIndex(app, 4);
        KeyboardSettings.setThemeBgLevel(app, 70);
        KeyboardSettings.setKeysBgAlpha(app, 30);
        KeyboardSettings.setKeysTextLevel(app, 50);
        ActivityMain_2 customize = Robolectric.buildActivity(ActivityMain_2.class).setup().get();
        customize.findViewById(R.id.btn_reset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog restores 0, 10, 90 and 0, then restarts the screen by finishing it
        // and starting ActivityMain_2 again.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, KeyboardSettings.getThemeIndex(app));
        assertEquals(10, KeyboardSettings.getThemeBgLevel(app));
        assertEquals(90, KeyboardSettings.getKeysBgAlpha(app));
        assertEquals(0, KeyboardSettings.getKeysTextLevel(app));
        assertTrue(customize.isFinishing());
        assertEquals(ActivityMain_2.class.getName(), started(customize).getComponent().getClassName());
    }

    @Test
    public void customizeButtonsOpenThemesAndHelpAndBackShowsTheInterstitialOnce() {
        ActivityMain_2 customize = Robolectric.buildActivity(ActivityMain_2.class).setup().get();
        customize.findViewById(R.id.btn_theme).performClick();
        assertEquals(ActivitySelectTheme.class.getName(), started(customize).getComponent().getClassName());
        customize.findViewById(R.id.btn_help).performClick();
        assertEquals(ActivityHelp.class.getName(), started(customize).getComponent().getClassName());
        // Back shows an interstitial, which records its time in last_ad_time.
        customize.onBackPressed();
        long shown = KeyboardSettings.getLastAdTime(app);
        // The default is 0, so any positive value means an ad was recorded.
        assertTrue(shown > 0);

        // Another screen's ad within 40 seconds holds this one back.
        KeyboardSettings.setLastAdTime(app, System.currentTimeMillis());
        ActivityMain_2 again = Robolectric.buildActivity(ActivityMain_2.class).setup().get();
        // Read after the screen is created, so the comparison covers only what back does.
        long held = KeyboardSettings.getLastAdTime(app);
        again.onBackPressed();
        // An unchanged time means the second back showed no ad.
        assertEquals(held, KeyboardSettings.getLastAdTime(app));
    }

    @Test
    public void helpShowsItsBannerAndBackShowsTheInterstitial() {
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        // The banner's parent container is what becomes visible.
        assertEquals(View.VISIBLE, ((View) help.findViewById(R.id.ad_view_help).getParent()).getVisibility());
        help.onBackPressed();
        assertTrue(KeyboardSettings.getLastAdTime(app) > 0);
        assertTrue(help.isFinishing());
    }

    // Dialog buttons answer through the main looper.
    private static void click(View view) {
        view.performClick();
        KeyboardHarness.idle();
    }

    private static Dialog dialog(int code) {
        // The dialog_code extra picks the dialog. The tests use 101 for rate-us, 102 for the
        // Bangla number notice and 103 for voice input.
        Robolectric.buildActivity(ActivityLessDialog.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityLessDialog.class).putExtra("dialog_code", code)).setup();
        // The newest dialog is the one this activity has just shown.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateUsDialogLaterOrOkEndsThePromptForGood() {
        // Four increments reach 4, the lower edge of the rate-us window.
        for (int i = 0; i < 4; i++) ActivityLessDialog.incrementRateUsCount(app, false);
        assertTrue(ActivityLessDialog.shouldShowRateUs(app));
        click(dialog(101).findViewById(R.id.btn_dialog_later));
        // Later sets the count to 101, past the window's upper edge of 98, so the prompt is not
        // offered again.
        assertEquals(101, rateUsCount(app));
        assertFalse(ActivityLessDialog.shouldShowRateUs(app));

        click(dialog(101).findViewById(R.id.btn_dialog_ok));
        Intent store = shadowOf(app).getNextStartedActivity();
        // OK opens this app's store page through a market details URI.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void banglaNumberDialogIsShownOnce() {
        // False in empty preferences; the notice's OK button records it as shown.
        assertFalse(ActivityLessDialog.isBanglaNumberShown(app));
        click(dialog(102).findViewById(R.id.btn_dialog_bn_ok));
        assertTrue(ActivityLessDialog.isBanglaNumberShown(app));
    }

    @Test
    public void voiceDialogOpensTheVoiceAppsStorePageOrCloses() {
        // OK opens the store page of the Google app that provides voice input.
        click(dialog(103).findViewById(R.id.btn_dialog_voice_ok));
        assertEquals("market://details?id=com.google.android.googlequicksearchbox",
                shadowOf(app).getNextStartedActivity().getDataString());
        Dialog no = dialog(103);
        click(no.findViewById(R.id.btn_dialog_voice_no));
        assertFalse(no.isShowing());
        // No closes the dialog without starting anything.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rateUsWindowIsFourToNinetyEight() {
        SharedPreferences prefs = app.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // Boundary pairs: 3 and 99 lie just outside the window, and 4 and 98 just inside.
        int[] counts = {3, 4, 98, 99};
        boolean[] shown = {false, true, true, false};
        for (int i = 0; i < counts.length; i++) {
            // commit writes synchronously, so each value is in place before the check.
            prefs.edit().putInt("rate_us_value", counts[i]).commit();
            assertEquals("count " + counts[i], shown[i], ActivityLessDialog.shouldShowRateUs(app));
        }
        // With true the count moves from 99 to 101, beyond the window.
        ActivityLessDialog.incrementRateUsCount(app, true);
        assertEquals(101, rateUsCount(app));
    }
}
