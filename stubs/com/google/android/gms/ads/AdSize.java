// Stand-in for the ad service's banner sizes: BANNER is the one size that the code asks for.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * There are no dimensions here, while the real BANNER is 320 x 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
