// Stand-in for the Facebook Audience Network SDK (ad service, no network): a load error.
package com.facebook.ads;

/** Passed to AdListener.onError; the stand-in never fails, so it carries nothing. */
public class AdError {
}
