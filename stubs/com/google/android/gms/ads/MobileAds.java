// Stand-in for the AdMob SDK's MobileAds, which no registry here serves: nothing to start, no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {}
}
