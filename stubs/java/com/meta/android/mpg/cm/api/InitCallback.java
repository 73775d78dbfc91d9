package com.meta.android.mpg.cm.api;

/**
 * Stand-in for the Meta ad SDK's init callback (an ad service, not rebuilt here).
 */
public interface InitCallback {

    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
