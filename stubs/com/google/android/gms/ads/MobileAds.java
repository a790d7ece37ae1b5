// Stand-in for the ad service's MobileAds (com.google.android.gms.ads): initialize does nothing; no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, String applicationId) {
    }
}
