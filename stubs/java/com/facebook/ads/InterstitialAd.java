// Stand-in for the Facebook Audience Network SDK (ad service, no network): a full-screen ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads at once. show() reports displayed, then dismissed, on the main thread; the ad is then
 * used up and isAdLoaded() is false again.
 */
public class InterstitialAd implements Ad {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        mLoaded = true;
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        final InterstitialAdListener listener = mListener;
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        mLoaded = false;
        mListener = null;
    }
}
