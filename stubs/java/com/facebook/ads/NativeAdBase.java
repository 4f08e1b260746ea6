// Stand-in for the Facebook Audience Network SDK (ad service, no network): native ad base type.
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase {

    /** Names the role of a view inside a native ad layout. */
    public enum NativeComponentTag {
        AD_ICON,
        AD_TITLE,
        AD_BODY,
        AD_SOCIAL_CONTEXT,
        AD_CALL_TO_ACTION;

        /** Marks the view with its role (as the view's tag). */
        public static void tagView(View view, NativeComponentTag tag) {
            if (view != null) {
                view.setTag(tag);
            }
        }
    }
}
