package dev.pages.torchkit.twa;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/** AdMob: started once, then a standard banner with AdsConfig's unit in the ad slot. */
public final class Ads {
    private Ads() {}
    public static void init(Activity a) { MobileAds.initialize(a); }
    public static void banner(Activity a, LinearLayout slot) {
        AdView v = new AdView(a); v.setAdSize(AdSize.BANNER); v.setAdUnitId(AdsConfig.bannerUnitId);
        slot.addView(v); v.loadAd(new AdRequest.Builder().build());
    }
}
