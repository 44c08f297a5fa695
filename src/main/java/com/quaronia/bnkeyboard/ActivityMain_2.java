/*
 * Main settings screen with a scaled preview of the keyboard. Three seek bars set theme background
 * darkness, key background opacity and key text colour. Each one updates the preview on every
 * change, writes KeyboardSettings only when the drag ends, then sets
 * LatinKeyboardView.drawablesDirty or paintsDirty. Theme level and image are reloaded in onResume
 * because other screens, such as ActivityCropShow, write them. Back press may show an
 * interstitial, spaced out by a last-ad time it shares with ActivityHelp.
 */
package com.quaronia.bnkeyboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quaronia.keyboarddata.KeyboardSettings;

public class ActivityMain_2 extends AppCompatActivity {

    private ImageView themeBgView;
    private ImageView keysBgView;
    private ImageView keysTextView;

    private ViewGroup demoKeyboardHolder;

    private TextView themeValueText;
    private TextView keysBgValueText;
    private TextView keysTextValueText;

    private SeekBar themeSeekBar;
    private SeekBar keysBgSeekBar;
    private SeekBar keysTextSeekBar;

    private InterstitialAd interstitialAd;
    private Context context;
    /**
     * Theme level last loaded in onResume.
     */
    private int themeLevel;

    //Method to switch current theme bg image to Color and adjust color.
    private void applyThemeColor(int colorLevel) {
        // Uses the same black SRC_ATOP tint as ActivityCropShow, so a given level gives the same
        // darkness in both previews.
        themeValueText.setText("" + (colorLevel));
        themeBgView.setColorFilter(KeyboardSettings.colorWithAlpha(Color.BLACK, colorLevel), PorterDuff.Mode.SRC_ATOP);
    }

    // Method to make Keyboard background visible.
    private void applyKeysBgAlpha(int alpha) {
        keysBgValueText.setText("" + (alpha));
        // Scales progress by 2.5 into the 0–255 image alpha range: 90 gives 225 and 100 gives 250.
        keysBgView.setImageAlpha((int) (alpha * 2.5));
    }

    // Method to adjust keysText Color
    private void applyKeysTextColor(int level) {
        keysTextValueText.setText("" + (level));
        // KeyboardSettings.blendColors mixes the colorKeyTextFrom and colorKeyTextTo resources by
        // level, and the result tints the key text layer.
        int colorAdjusted = KeyboardSettings.blendColors(context.getResources().getColor(R.color.colorKeyTextFrom), context.getResources().getColor(R.color.colorKeyTextTo), level);
        keysTextView.setColorFilter(colorAdjusted, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (interstitialAd.isLoaded()) {
            // The interstitial is shown only when it is loaded and at least 40 seconds have passed
            // since the last stored ad time, which ActivityHelp also writes. Example: an ad stored
            // at time T allows the next one only after T + 40000 ms.
            long timeLimit = KeyboardSettings.getLastAdTime(context) + 40000;

            if (System.currentTimeMillis() > timeLimit) {
                interstitialAd.show();
                KeyboardSettings.setLastAdTime(context, System.currentTimeMillis());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_2);

        context = this;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen width in dp; the preview height is 48% of it after a 50 dp margin, converted back
        // to pixels. Example: 1080 px at density 3 is 360 dp, giving (360 − 50)·0.48 = 148.8, cut
        // to 148 dp, which is 444 px.
        float dpWidth = metrics.widthPixels / metrics.density;

        demoKeyboardHolder = findViewById(R.id.demo_kb_holder);
        ViewGroup.LayoutParams params = demoKeyboardHolder.getLayoutParams();

        int height = (int) ((dpWidth - 50f) * 0.48);
        int relHeight = (int) (metrics.density * height);
        Log.e("weight77--------", dpWidth + " : " + height);


        params.height = relHeight;
        demoKeyboardHolder.setLayoutParams(params);

        // Loaded at creation so it can be ready by the time back is pressed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_id_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        themeBgView = findViewById(R.id.iv_theme_bg);
        keysBgView = findViewById(R.id.iv_keys_bg);
        keysTextView = findViewById(R.id.iv_keys_text);

        themeValueText = findViewById(R.id.tv_adj_theme);
        keysBgValueText = findViewById(R.id.tv_adj_keys_bg);
        keysTextValueText = findViewById(R.id.tv_adj_keys_text);

        themeSeekBar = findViewById(R.id.sb_adjust_theme);
        keysBgSeekBar = findViewById(R.id.sb_adjust_keys_bg);
        keysTextSeekBar = findViewById(R.id.sb_adjust_keys_text);

        // Go to Theme Select Activity
        findViewById(R.id.btn_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ActivitySelectTheme.class));
            }
        });

        // Go to Help Activity
        findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ActivityHelp.class));
            }
        });

        // Restart Activity.
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder;
                // Uses the Material alert style from Lollipop on; older versions use the default
                // dialog theme.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }

                builder.setTitle("Reset:")
                        .setMessage(getResources().getString(R.string.dialog_msg))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Resetting all settings to default.

                                KeyboardSettings.setThemeIndex(context, 0);
                                KeyboardSettings.setThemeBgLevel(context, 10);
                                KeyboardSettings.setKeysBgAlpha(context, 90);
                                KeyboardSettings.setKeysTextLevel(context, 0);

                                // Sets both flags because the reset changes the text level, which
                                // the text listener tracks with paintsDirty, and the background
                                // values, which the others track with drawablesDirty.
                                LatinKeyboardView.paintsDirty = true;
                                LatinKeyboardView.drawablesDirty = true;

                                //Restart this activity.
                                Intent intent = getIntent();
                                // Relaunching with the same intent rebuilds the screen, so the
                                // seek bars and preview read the defaults just stored.
                                finish();
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

            }
        });


        // LISTENERS ARE INITIALIZED HERE.

        //Adjusting color of theme background image.
        themeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int level, boolean fromUser) {
                // Also fires when onResume sets the progress, since this listener is attached
                // first, so the tint is applied again then.
                applyThemeColor(level);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                KeyboardSettings.setThemeBgLevel(context, seekBar.getProgress());
                LatinKeyboardView.drawablesDirty = true;
            }
        });

        //Adjusting alpha value of keyboardBg.
        int alpha = KeyboardSettings.getKeysBgAlpha(context);

        // Applied directly because the listener below is not yet attached.
        applyKeysBgAlpha(alpha);
        keysBgSeekBar.setProgress(alpha);
        // The animated overload exists from API 24.
        if (android.os.Build.VERSION.SDK_INT > 23) {
            keysBgSeekBar.setProgress(alpha, true);
        }

        keysBgSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyKeysBgAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved on release only; drawablesDirty tells LatinKeyboardView the stored alpha
                // changed.
                KeyboardSettings.setKeysBgAlpha(context, seekBar.getProgress());
                LatinKeyboardView.drawablesDirty = true;
            }
        });

        int textLevel = KeyboardSettings.getKeysTextLevel(context);
        applyKeysTextColor(textLevel);
        keysTextSeekBar.setProgress(textLevel);
        if (android.os.Build.VERSION.SDK_INT > 23) {
            keysTextSeekBar.setProgress(textLevel, true);
        }

        keysTextSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyKeysTextColor(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Text colour goes through paintsDirty rather than drawablesDirty.
                KeyboardSettings.setKeysTextLevel(context, seekBar.getProgress());
                LatinKeyboardView.paintsDirty = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reread on every resume, so a level saved in ActivityCropShow appears here on return.
        themeLevel = KeyboardSettings.getThemeBgLevel(context);

        applyThemeColor(themeLevel);
        themeSeekBar.setProgress(themeLevel);
        if (android.os.Build.VERSION.SDK_INT > 23) {
            themeSeekBar.setProgress(themeLevel, true);
        }

        //This will show up current theme background of keyboard.
        int currentTheme = KeyboardSettings.getThemeIndex(context);

        // -1 selects the user's cropped image as background.
        if (currentTheme == -1 && KeyboardSettings.getCropImage(context) != null) {
            themeBgView.setImageBitmap(KeyboardSettings.getCropImage(context));
        } else {
            // Fall back to the first theme when the index is out of range.
            if (currentTheme < 0 || currentTheme >= KeyboardSettings.themeBackgrounds.length) {
                currentTheme = 0;
            }

            // themeBackgrounds holds drawable resource ids indexed by theme.
            themeBgView.setImageResource(KeyboardSettings.themeBackgrounds[currentTheme]);
        }
    }
}
