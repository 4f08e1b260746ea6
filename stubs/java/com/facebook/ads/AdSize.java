// Stand-in for the Facebook Audience Network SDK (ad service, no network): banner sizes.
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    /** Banner height in dp. */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
