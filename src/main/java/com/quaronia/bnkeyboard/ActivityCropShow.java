/*
 * Previews the saved crop image and lets the user darken it with a seek bar; the level is stored
 * as the theme background level when a drag ends, and Done closes the screen.
 */
package com.quaronia.bnkeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaronia.keyboarddata.KeyboardSettings;

public class ActivityCropShow extends Activity {

    private Context context;

    private ImageView previewImage;
    private TextView percentText;

    /**
     * Shows progress as a percent and tints the preview with black at the alpha
     * KeyboardSettings.colorWithAlpha derives from progress. SRC_ATOP tints only the image's drawn
     * pixels.
     */
    private void updateColorAdjustment(int progress) {
        percentText.setText(progress + "%");
        previewImage.setColorFilter(KeyboardSettings.colorWithAlpha(Color.BLACK, progress), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_show);

        context = this;

        percentText = findViewById(R.id.tv_adjust_theme_bg);
        previewImage = findViewById(R.id.crop_image);

        // Show Cropped Image to Preview.
        previewImage.setImageBitmap(KeyboardSettings.getCropImage(this));

        SeekBar colorAdjustSeekBar = findViewById(R.id.sb_color_adjustment);

        int progress = KeyboardSettings.getThemeBgLevel(context);
        // Called directly because the listener is attached later, so setting the progress here
        // does not reach it.
        updateColorAdjustment(progress);
        colorAdjustSeekBar.setProgress(progress);
        // The animated setProgress overload exists from API 24, which this check admits.
        if (Build.VERSION.SDK_INT > 23) {
            colorAdjustSeekBar.setProgress(progress, true);
        }

        colorAdjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateColorAdjustment(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Storage is written once per drag, on release, while onProgressChanged only
                // updates the preview.
                KeyboardSettings.setThemeBgLevel(context, seekBar.getProgress());
            }
        });

        Button btnDoneCrop = findViewById(R.id.btn_crop_done);
        btnDoneCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
