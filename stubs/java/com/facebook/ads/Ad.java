// Stand-in for the Facebook Audience Network SDK (ad service, no network): an ad object.
package com.facebook.ads;

/** Marker for the ad objects passed to the listeners. */
public interface Ad {
}
