package dev.pages.torchkit.twa;

/** Where the AdMob banner unit id lives. This source tree sets none, so the house banner shows. */
public final class AdsConfig {
    static String bannerUnitId = null;
    private AdsConfig() {}
    public static boolean admobLive() { return bannerUnitId != null && !bannerUnitId.isEmpty(); }
}
