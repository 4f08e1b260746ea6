// Stand-in for the Facebook Audience Network SDK (ad service, no network): a native ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * Loads at once with plain placeholder content: loadAd() posts onAdLoaded to the main thread.
 * Registered views are kept; clicks on them do nothing.
 */
public class NativeAd extends NativeAdBase implements Ad {

    private NativeAdListener mListener;
    private View.OnTouchListener mTouchListener;
    private List<View> mClickableViews;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return "Sample Advertiser";
    }

    public String getAdBodyText() {
        return "Ad placeholder";
    }

    public String getAdSocialContext() {
        return "Placeholder app";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView adIconView,
                                           List<View> clickableViews) {
        mClickableViews = clickableViews;
        mediaView.setBackgroundColor(Color.DKGRAY);
        adIconView.setBackgroundColor(Color.GRAY);
        setTouchListener(mTouchListener);
    }

    public void unregisterView() {
        setTouchListener(null);
        mClickableViews = null;
    }

    /** Drops the registered views and the listener. */
    public void destroy() {
        unregisterView();
        mListener = null;
    }

    /** The listener is set on the registered clickable views (now and on later registrations). */
    public void setOnTouchListener(View.OnTouchListener listener) {
        mTouchListener = listener;
        setTouchListener(listener);
    }

    private void setTouchListener(View.OnTouchListener listener) {
        if (mClickableViews != null) {
            for (View view : mClickableViews) {
                view.setOnTouchListener(listener);
            }
        }
    }
}
