// Stand-in for the Facebook Audience Network SDK (ad service, no network): a banner view.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Banner that shows a plain "Ad" placeholder as soon as it is loaded. */
public class AdView extends RelativeLayout {

    private final AdSize mAdSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mAdSize = adSize;
    }

    public void loadAd() {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        int height = (int) (mAdSize.height * getResources().getDisplayMetrics().density);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void destroy() {
        removeAllViews();
    }
}
