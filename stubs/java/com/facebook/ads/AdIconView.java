// Stand-in for the Facebook Audience Network SDK (ad service, no network): the ad icon view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows a solid placeholder colour once an ad is registered with it. */
public class AdIconView extends ImageView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
