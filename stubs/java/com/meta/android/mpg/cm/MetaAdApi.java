package com.meta.android.mpg.cm;

import android.app.Application;

import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.cm.api.InitCallback;

/**
 * Stand-in for the Meta ad SDK (an ad service, not rebuilt here): init reports success, and there
 * is never an ad to show, so showVideoAd reports that the ad failed to show.
 */
public class MetaAdApi {

    private static final MetaAdApi instance = new MetaAdApi();

    public static MetaAdApi get() {
        return instance;
    }

    public void init(Application application, String appId, InitCallback callback) {
        callback.onInitSuccess();
    }

    public void showVideoAd(int adId, IAdCallback.IVideoIAdCallback callback) {
        callback.onAdShowFailed(-1, "no ad to show for " + adId);
    }
}
