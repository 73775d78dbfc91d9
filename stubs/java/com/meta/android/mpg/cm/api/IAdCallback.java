package com.meta.android.mpg.cm.api;

/**
 * Stand-in for the Meta ad SDK's ad callbacks (an ad service, not rebuilt here).
 */
public interface IAdCallback {

    interface IVideoIAdCallback {

        void onAdShow();

        void onAdShowFailed(int code, String msg);

        void onAdClick();

        void onAdClickSkip();

        void onAdReward();

        void onAdClose(Boolean aBoolean);

        void onAdClose();
    }
}
