// Stand-in for the Facebook Audience Network SDK (ad service, no network): the ad media view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Shows a solid placeholder colour once an ad is registered with it. */
public class MediaView extends RelativeLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The placeholder never plays, so the listener is never called. */
    public void setListener(MediaViewListener listener) {
    }
}
