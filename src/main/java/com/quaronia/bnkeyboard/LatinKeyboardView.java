/*
 * Renders a custom soft keyboard by drawing every key's background, label, subscript and icon
 * itself, without calling super.onDraw, and remaps long presses to alternate key codes sent to the
 * keyboard's action listener. Paints and nine-patch backgrounds are cached in fields and rebuilt
 * on the next onDraw only while the static paintsDirty or drawablesDirty flag is set, and onDraw
 * then clears both; being static, a draw in any instance clears them for all. Which background and
 * paint a key gets depends on its first code, on code lists held in SoftKeyboard and on whether
 * the current keyboard is SoftKeyboard's English or symbol keyboard. Shift lock is shared through
 * SoftKeyboard.shiftLocked, toggled by long-pressing shift and read when choosing the shift icon.
 */
package com.quaronia.bnkeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodSubtype;

import com.quaronia.keyboarddata.KeyboardSettings;

import java.util.Arrays;
import java.util.List;

public class LatinKeyboardView extends KeyboardView {

    /**
     * Public and static, so setting it true anywhere makes the next onDraw rebuild both text
     * colours and all four text paints; it starts true so the first draw builds them.
     */
    public static boolean paintsDirty = true;
    /**
     * When true, the next onDraw reloads all eight key backgrounds and reapplies the background
     * alpha setting.
     */
    public static boolean drawablesDirty = true;
    private Context context;
    private Paint keyTextPaint, primaryTextPaint, subscriptPaint, largeTextPaint;
    private NinePatchDrawable normalDrawable, specialDrawable, spaceDrawable, normalPressedDrawable, specialPressedDrawable, spacePressedDrawable, deepPressedDrawable, deepDrawable;
    /**
     * -1 marks a colour not computed yet; a resolved colour equal to -1, which is opaque white,
     * also reads as unset and is recomputed on each draw.
     */
    private int primaryTextColor = -1, deepTextColor = -1;

    /**
     * The context is kept for resource lookups and for the vibrator service in vibrateKey.
     */
    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected boolean onLongPress(Keyboard.Key key) {

        // Stays true for every code handled below; only the final branch takes the base class's
        // own answer.
        boolean handled = true;
        // Only the first code of a key decides the long-press action.
        int pCode = key.codes[0];

        if (pCode == Keyboard.KEYCODE_CANCEL) {
            getOnKeyboardActionListener().onKey(
                    -100, null);

        } else if (pCode == Keyboard.KEYCODE_SHIFT) {

            // Each long press flips the lock and syncs the shifted display to it, so unlocked
            // becomes locked and setShifted(true) runs, and the next long press reverses both.
            SoftKeyboard.shiftLocked = !SoftKeyboard.shiftLocked;
            setShifted(SoftKeyboard.shiftLocked);
            vibrateKey();

        } else if (pCode == 32) { // space key

            getOnKeyboardActionListener().onKey(
                    62000, null);
            vibrateKey();

        } else if (pCode == 120) { // x

            getOnKeyboardActionListener().onKey(
                    61001, null);
            vibrateKey();

        } else if (pCode == 99 || pCode == 2453) { // c

            // Either code 99 or 2453 sends 61002, so both keys share one long-press action; the
            // same pairing applies to 118 and 2474 below.
            getOnKeyboardActionListener().onKey(
                    61002, null);
            vibrateKey();

        } else if (pCode == 118 || pCode == 2474) { // v

            getOnKeyboardActionListener().onKey(
                    61003, null);
            vibrateKey();

        } else if (pCode == 46 || pCode == 2404) { // full stop -> comma

            // This long-press comma is the same character onDraw shows as the subscript on these
            // period keys.
            getOnKeyboardActionListener().onKey(
                    44, null);
            vibrateKey();

        } else if (pCode == 48) { // 0

            // The ten digit branches map codes 48 to 57 one-to-one onto 2534 to 2543: code 48 + n
            // sends 2534 + n, so 53 sends 2539.
            getOnKeyboardActionListener().onKey(2534, null);
            vibrateKey();

        } else if (pCode == 49) { // 1

            getOnKeyboardActionListener().onKey(2535, null);
            vibrateKey();

        } else if (pCode == 50) { // 2

            getOnKeyboardActionListener().onKey(2536, null);
            vibrateKey();

        } else if (pCode == 51) { // 3

            getOnKeyboardActionListener().onKey(2537, null);
            vibrateKey();

        } else if (pCode == 52) { // 4

            getOnKeyboardActionListener().onKey(2538, null);
            vibrateKey();

        } else if (pCode == 53) { // 5

            getOnKeyboardActionListener().onKey(2539, null);
            vibrateKey();

        } else if (pCode == 54) { // 6

            getOnKeyboardActionListener().onKey(2540, null);
            vibrateKey();

        } else if (pCode == 55) { // 7

            getOnKeyboardActionListener().onKey(2541, null);
            vibrateKey();

        } else if (pCode == 56) { // 8

            getOnKeyboardActionListener().onKey(2542, null);
            vibrateKey();

        } else if (pCode == 57) { // 9

            getOnKeyboardActionListener().onKey(2543, null);
            vibrateKey();

        } else {

            // Any other key gets the base class's long-press behaviour and its return value.
            handled = super.onLongPress(key);
        }

        return handled;
    }

    /**
     * Gives a 50 ms buzz as feedback for the handled long presses; does nothing if the vibrator
     * service is unavailable.
     */
    void vibrateKey() {
        Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26, so older devices take the duration-only call
        // below.
        if (mVibrator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else if (mVibrator != null) {
            // deprecated in API 26
            mVibrator.vibrate(50);
        }
    }

    @Override
    public void onDraw(Canvas pCanvas) {

        // A keyboard must already be set on this view, since its key list is read without a null
        // check.
        final Keyboard keyboard = getKeyboard();

        final List<Keyboard.Key> keys = keyboard.getKeys();

        // The primary colour is blended between two resource colours by the key text level, and is
        // recomputed only when dirty or not yet set.
        if (primaryTextColor == -1 || deepTextColor == -1 || paintsDirty) {
            primaryTextColor = KeyboardSettings.blendColors(
                    context.getResources().getColor(R.color.colorKeyTextFrom),
                    context.getResources().getColor(R.color.colorKeyTextTo),
                    KeyboardSettings.getKeysTextLevel(context));

            // The deep colour comes straight from one resource and is not blended; it tints
            // mode-switch labels, the period label and most icons.
            deepTextColor = context.getResources().getColor(R.color.colorKeyTextDeep);
        }

        if (subscriptPaint == null || paintsDirty) {

            // Text sizes are 16sp for subscripts, 17sp for key text, 20sp primary and 22sp large,
            // converted to pixels by the display metrics and truncated; at a font scale of 2.0,
            // 16sp becomes 32 pixels.
            subscriptPaint = new Paint();
            subscriptPaint.setAntiAlias(true);
            subscriptPaint.setTextAlign(Paint.Align.CENTER);
            subscriptPaint.setColor(context.getResources().getColor(R.color.colorKeySubScript));

            int fontSize;
            fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
            subscriptPaint.setTextSize(fontSize);
        }

        if (keyTextPaint == null || paintsDirty) {

            keyTextPaint = new Paint();
            keyTextPaint.setAntiAlias(true);
            keyTextPaint.setTextAlign(Paint.Align.CENTER);
            // keyTextPaint is the smaller, deep-coloured paint used for mode-switch labels and the
            // period label.
            keyTextPaint.setColor(deepTextColor);

            int fontSize;
            fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
            keyTextPaint.setTextSize(fontSize);
        }

        if (primaryTextPaint == null || paintsDirty) {

            primaryTextPaint = new Paint();
            primaryTextPaint.setAntiAlias(true);
            primaryTextPaint.setTextAlign(Paint.Align.CENTER);
            primaryTextPaint.setColor(primaryTextColor);

            int fontSize;
            fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
            primaryTextPaint.setTextSize(fontSize);
        }

        if (largeTextPaint == null || paintsDirty) {

            largeTextPaint = new Paint();
            largeTextPaint.setAntiAlias(true);
            largeTextPaint.setTextAlign(Paint.Align.CENTER);
            largeTextPaint.setColor(primaryTextColor);

            int fontSize;
            fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics());
            largeTextPaint.setTextSize(fontSize);
        }

        Paint labelPaint;

        // English and symbol keyboards draw labels at 22sp; every other keyboard uses the 20sp
        // primary paint.
        if (keyboard == SoftKeyboard.englishKeyboard || keyboard == SoftKeyboard.symbolKeyboard) {
            labelPaint = largeTextPaint;
        } else {
            labelPaint = primaryTextPaint;
        }

        if (normalPressedDrawable == null || drawablesDirty) {
            normalPressedDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_4_normal_p);
        }

        if (specialPressedDrawable == null || drawablesDirty) {
            specialPressedDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_4_special_p);
        }

        if (spacePressedDrawable == null || drawablesDirty) {
            spacePressedDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_4_deep_p);
        }

        if (deepPressedDrawable == null || drawablesDirty) {
            deepPressedDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_4_deep_p);
        }

        if (normalDrawable == null || drawablesDirty) {
            normalDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_4_normal);
            // Alpha is the stored setting times 2.5, truncated: a setting of 40 gives 100 and 100
            // gives 250 out of 255; pressed backgrounds keep full opacity.
            normalDrawable.setAlpha((int) (KeyboardSettings.getKeysBgAlpha(context) * 2.5));
        }

        if (specialDrawable == null || drawablesDirty) {
            specialDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_4_special);
            specialDrawable.setAlpha((int) (KeyboardSettings.getKeysBgAlpha(context) * 2.5));
        }

        if (spaceDrawable == null || drawablesDirty) {
            spaceDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_4_deep);
            spaceDrawable.setAlpha((int) (KeyboardSettings.getKeysBgAlpha(context) * 2.5));
        }

        if (deepDrawable == null || drawablesDirty) {
            deepDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.key_4_deep);
            deepDrawable.setAlpha((int) (KeyboardSettings.getKeysBgAlpha(context) * 2.5));
        }

        // Cleared only after every paint and drawable above has been rebuilt, so one draw does all
        // the pending work.
        paintsDirty = false;
        drawablesDirty = false;


        // Each key gets its background first and then its label or icon, so the text lands on top.
        for (Keyboard.Key key : keys) {

            int keyCode = key.codes[0];

            // Vowel and matra keys get the special background; this test comes first, so a code
            // also present in another list still gets it.
            if (Arrays.asList(SoftKeyboard.banglaVowelCodes).contains(keyCode) || Arrays.asList(SoftKeyboard.banglaMatraCodes).contains(keyCode)) {
                if (key.pressed) {
                    specialPressedDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    specialPressedDrawable.draw(pCanvas);
                } else {

                    specialDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    specialDrawable.draw(pCanvas);

                }
            } else if (keyCode == 32) {

                if (key.pressed) {
                    spacePressedDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    spacePressedDrawable.draw(pCanvas);
                } else {
                    spaceDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    spaceDrawable.draw(pCanvas);
                }
            } else if (Arrays.asList(SoftKeyboard.specialKeyCodes).contains(keyCode) && !(keyboard == SoftKeyboard.symbolKeyboard && keyCode == 46)) {

                if (key.pressed) {
                    deepPressedDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    deepPressedDrawable.draw(pCanvas);
                } else {
                    deepDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    deepDrawable.draw(pCanvas);
                }

            } else {

                if (key.pressed) {
                    normalPressedDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    normalPressedDrawable.draw(pCanvas);
                } else {
                    normalDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    normalDrawable.draw(pCanvas);

                }
            }

            // Keys with a label get text drawn; keys without one are drawn from their icon.
            if (key.label != null) {

                //draw primary text

                if (Arrays.asList(SoftKeyboard.modeSwitchCodes).contains(keyCode)) {
                    // drawText places the baseline, so the text is pushed down by a third of its
                    // size from the key's middle; a 60-pixel-high key with 45-pixel text puts the
                    // baseline 45 pixels below the key top.
                    pCanvas.drawText(key.label.toString(), key.x + key.width / 2, key.y + key.height / 2 + keyTextPaint.getTextSize() / 3, keyTextPaint);
                } else if (isShifted() && keyCode != Character.toUpperCase(keyCode)) {
                    // Runs only when shifted and the code has a different uppercase form, so 97
                    // draws as 'A'; codes without one, such as digits, fall to the label branch.
                    pCanvas.drawText(String.valueOf((char) Character.toUpperCase(keyCode)), key.x + key.width / 2, key.y + key.height / 2 + labelPaint.getTextSize() / 3, labelPaint);
                } else {
                    if (keyCode == 46 && keyboard != SoftKeyboard.symbolKeyboard) {
                        // Drawn in keyTextPaint, but the vertical offset uses labelPaint's size
                        // so it lines up with neighbouring keys.
                        pCanvas.drawText(key.label.toString(), key.x + key.width / 2, key.y + key.height / 2 + labelPaint.getTextSize() / 3, keyTextPaint);
                    } else {
                        pCanvas.drawText(key.label.toString(), key.x + key.width / 2, key.y + key.height / 2 + labelPaint.getTextSize() / 3, labelPaint);
                    }
                }

                //draw subscript
                if ((keyCode == 46 || keyCode == 2404) && keyboard != SoftKeyboard.symbolKeyboard) {
                    // Period keys on non-symbol keyboards show a small comma hint 20 pixels in
                    // from the right edge and 20 from the top, matching their long-press comma.
                    pCanvas.drawText(",", key.x + (key.width - 20), key.y + 20, subscriptPaint);
                }

            } else {
                // The lock check comes first, so a locked shift shows the lock icon even while
                // also shifted; other icon keys keep their own icon.
                if ((keyCode == Keyboard.KEYCODE_SHIFT) && SoftKeyboard.shiftLocked) {
                    key.icon = getResources().getDrawable(R.mipmap.img_kb_shift_lock_2);
                } else if ((keyCode == Keyboard.KEYCODE_SHIFT) && isShifted()) {
                    key.icon = getResources().getDrawable(R.mipmap.img_kb_shift_lock_1);
                } else if (keyCode == Keyboard.KEYCODE_SHIFT) {
                    key.icon = getResources().getDrawable(R.mipmap.img_kb_shift_normal);
                }

                int shorterSide = (key.width < key.height) ? key.width : key.height;
                // Icons fill a centred square at 80% of the key's shorter side: a 120 by 90 key
                // gives 72, placed 24 pixels from its left edge and 9 from its top.
                int scaledSize = (int) (shorterSide * 0.8);

                key.icon.setBounds(key.x + (key.width / 2 - scaledSize / 2), key.y + (key.height / 2 - scaledSize / 2), key.x + (key.width / 2 - scaledSize / 2) + scaledSize, key.y + (key.height / 2 - scaledSize / 2) + scaledSize);
                if (keyCode == 56001) {
                    // Code 56001 is tinted with the primary colour and other icons with the deep
                    // colour; SRC_IN keeps each icon's shape and replaces its colour.
                    key.icon.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_IN);
                } else {
                    key.icon.setColorFilter(deepTextColor, PorterDuff.Mode.SRC_IN);
                }
                key.icon.draw(pCanvas);

                if (keyCode == 32) {
                    // The space key also gets a mic hint at 55% of the scaled icon size in its
                    // top-right corner, 5 pixels from the right and 3 from the top; a 72-pixel
                    // icon gives 39.
                    int scaledIconSize = (int) (scaledSize * 0.55);
                    key.icon = getResources().getDrawable(R.mipmap.img_kb_mic);
                    key.icon.setBounds(key.x + (key.width - scaledIconSize - 5), key.y + 3, key.x + key.width - 5, key.y + scaledIconSize + 3);
                    key.icon.setColorFilter(context.getResources().getColor(R.color.colorKeySubScript), PorterDuff.Mode.SRC_IN);
                    key.icon.draw(pCanvas);

                    // key.icon was swapped for the mic, so the spacebar drawable is put back for
                    // the next draw to centre again.
                    key.icon = getResources().getDrawable(R.mipmap.img_kb_spacebar);
                }
            }

        }
    }

    void setSubtypeOnSpaceKey(final InputMethodSubtype subtype) {
        // The subtype is not used; the call only forces every key to redraw.
        invalidateAllKeys();
    }

}
