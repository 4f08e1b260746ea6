// Stand-in for the Facebook Audience Network SDK (ad service, no network): hands out native ads.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {

    private final Context mContext;
    private final String mPlacementId;

    public NativeAdsManager(Context context, String placementId, int count) {
        mContext = context;
        mPlacementId = placementId;
    }

    /** Returns a new placeholder ad, ready to show. */
    public NativeAd nextNativeAd() {
        return new NativeAd(mContext, mPlacementId);
    }
}
