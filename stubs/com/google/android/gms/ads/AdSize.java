// Stand-in for the AdMob SDK's AdSize, which no registry here serves: the standard banner's size in dp.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    final int width, height;
    public AdSize(int width, int height) { this.width = width; this.height = height; }
}
