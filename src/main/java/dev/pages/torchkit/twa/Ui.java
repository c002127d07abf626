/*
 * Static helpers that build views in code: density scaling, vertical columns, full-width layout
 * params with margins, styled text, rounded buttons, spacers and colour parsing. Every size given
 * in dp is multiplied by the screen density before use.
 */
package dev.pages.torchkit.twa;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Small UI builders so every screen is built the same, simple way. */
public final class Ui {
    private Ui() {}
    /**
     * At density 2.0, 16 dp becomes 32 px.
     */
    public static float dp(Activity a, float v) { return v * a.getResources().getDisplayMetrics().density; }
    public static LinearLayout column(Activity a) { LinearLayout l = new LinearLayout(a); l.setOrientation(LinearLayout.VERTICAL); return l; }
    /**
     * -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
     */
    public static LinearLayout.LayoutParams wrap() { return new LinearLayout.LayoutParams(-1, -2); }
    public static LinearLayout.LayoutParams wrapM(Activity a, int dp) {
        LinearLayout.LayoutParams p = wrap();
        int m = (int) dp(a, dp);
        // Side margins take the full value and top and bottom take half. For example, 6 dp at
        // density 2 gives 12 px at the sides and 6 px above and below.
        p.setMargins(m, m / 2, m, m / 2);
        return p;
    }
    public static TextView tv(Activity a, String s, float sp, int col, boolean bold) {
        TextView t = new TextView(a);
        // setTextSize(float) reads its value as sp, so text follows the user's font scale.
        t.setText(s); t.setTextSize(sp); t.setTextColor(col);
        if (bold) t.setTypeface(Typeface.DEFAULT_BOLD);
        return t;
    }
    public static Button btn(Activity a, String s, int bg, int fg) {
        Button b = new Button(a);
        // Turning off all-caps keeps the labels as written.
        b.setText(s); b.setTextColor(fg); b.setTextSize(15); b.setAllCaps(false);
        GradientDrawable g = new GradientDrawable(); g.setColor(bg); g.setCornerRadius(dp(a, 10));
        b.setBackground(g); b.setPadding((int) dp(a, 14), (int) dp(a, 10), (int) dp(a, 14), (int) dp(a, 10));
        return b;
    }
    public static View gap(Activity a, int dp) {
        View v = new View(a);
        // A 1 px wide view whose dp height acts as vertical space.
        v.setLayoutParams(new LinearLayout.LayoutParams(1, (int) dp(a, dp)));
        return v;
    }
    public static void center(TextView t) { t.setGravity(Gravity.CENTER); }
    /**
     * Color.parseColor throws IllegalArgumentException on a string it can't parse.
     */
    public static int col(String hex) { return Color.parseColor(hex); }
}
