/*
 * Shows the help layout with a banner ad that is revealed once it loads. It also preloads an
 * interstitial, which is shown on back press if it is ready, and records the show time in
 * KeyboardSettings.
 */
package com.quaronia.bnkeyboard;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quaronia.keyboarddata.KeyboardSettings;

public class ActivityHelp extends AppCompatActivity {

    private AdView helpAdView;
    private Context context;
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The back press is handled first. Then the ad is shown only when it is loaded, and the
        // time is stored so ActivityMain_2 can space out its own interstitials.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            KeyboardSettings.setLastAdTime(context, System.currentTimeMillis());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        context = this;

        // Loaded at creation so it has the whole visit to become ready before the back press
        // checks isLoaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_id_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        helpAdView = findViewById(R.id.ad_view_help);
        // The banner's parent keeps its laid-out visibility until an ad arrives; then it is made
        // visible and slides in from the bottom. The parent must be a ViewGroup for the cast to
        // hold.
        helpAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ViewGroup parentViewGroup = (ViewGroup) helpAdView.getParent();
                parentViewGroup.setVisibility(View.VISIBLE);
                Context context = helpAdView.getContext();

                Animation animation = AnimationUtils.makeInChildBottomAnimation(context);
                parentViewGroup.startAnimation(animation);
            }
        });
        // The listener is attached before the request so the load callback cannot be missed.
        helpAdView.loadAd(new AdRequest.Builder().build());
    }
}
