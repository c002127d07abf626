/*
 * Holds the house banner's texts in static fields that init fills; banner then builds a navy,
 * clickable view from them that opens the site with a view intent. Calling banner before init
 * gives null, which the caller must handle.
 */
package dev.pages.torchkit.twa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

/** The house's own banner for its online school, shown in the ad slot when AdMob is not live. */
public final class HouseAds {
    private static String title, line, site;
    private HouseAds() {}
    public static void init(Activity a) {
        title = "Maplebrook Academy · our online school";
        line = "Real teachers and real lessons, learned from home. Tap to visit.";
        site = "https://maplebrook-academy.example";
    }
    public static View banner(Activity a) {
        if (site == null) return null;
        LinearLayout b = Ui.column(a); b.setBackgroundColor(MainActivity.NAVY);
        b.setPadding((int)Ui.dp(a,14),(int)Ui.dp(a,8),(int)Ui.dp(a,14),(int)Ui.dp(a,8));
        b.addView(Ui.tv(a,title,14,MainActivity.GOLD,true));
        b.addView(Ui.tv(a,line,12,0xFFFFFFFF,false));
        // startActivity throws when no app can open the link, so the tap shows a toast instead of
        // crashing the activity.
        b.setOnClickListener(v -> { try { a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(site))); } catch (Exception e) { Toast.makeText(a,"No browser is available on this phone",Toast.LENGTH_LONG).show(); } });
        return b;
    }
}
