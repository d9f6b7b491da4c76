package ads;

import android.app.Activity;

import com.facebook.ads.InterstitialAd;

/**
 * Shows an interstitial ad just before a screen ends.
 */
public final class AdsHelper {
    private static final String PLACEMENT = "interstitial";

    private AdsHelper() {
    }

    public static void showAd(Activity activity) {
        InterstitialAd ad = new InterstitialAd(activity, PLACEMENT);
        ad.loadAd();
        if (ad.isAdLoaded()) {
            ad.show();
        }
    }
}
