// Stand-in for the ad service's banner view, which no registry serves here: a plain view that
// answers every request at once with an empty ad and tells its listener that it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Reports success at once, whereas the real banner loads over the network and may report
     * failure instead.
     */
    public void loadAd(AdRequest adRequest) {
        if (adListener != null) adListener.onAdLoaded();
    }

    // Ends the banner: no listener is told anything after it.
    public void destroy() {
        adListener = null;
    }
}
