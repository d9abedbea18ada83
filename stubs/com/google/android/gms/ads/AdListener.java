// Stand-in for the mobile ads SDK's AdListener: with no ad server no ad event ever comes.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the SDK's AdListener also has callbacks such as onAdLoaded and
 * onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
