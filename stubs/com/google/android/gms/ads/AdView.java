// Stand-in for the AdMob SDK's AdView, which no registry here serves: no network; once loadAd is
// called it shows a plain placeholder of the banner's size that says it is a test banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize size;
    private String unitId;
    public AdView(Context context) { super(context); }
    public void setAdSize(AdSize size) { this.size = size; }
    public void setAdUnitId(String unitId) { this.unitId = unitId; }
    public String getAdUnitId() { return unitId; }
    public void loadAd(AdRequest request) {
        float d = getResources().getDisplayMetrics().density;
        TextView t = new TextView(getContext());
        t.setText("Test banner"); t.setGravity(Gravity.CENTER); t.setTextColor(Color.BLACK); t.setBackgroundColor(Color.LTGRAY);
        removeAllViews(); addView(t, new LayoutParams((int) (size.width * d), (int) (size.height * d), Gravity.CENTER));
    }
}
