/*
 * Creates a UrlConnectionHttpProvider on first use and returns that same object on every later
 * call.
 */
package com.prilara.sdk.http;

import com.prilara.sdk.http.internal.AbstractHttpProvider;
import com.prilara.sdk.http.internal.UrlConnectionHttpProvider;

/**
 * Hands out the process's one http provider.
 */
public class HttpManager {

    private static AbstractHttpProvider httpProvider;

    /**
     * Synchronized so that two threads asking at once cannot each build a provider.
     */
    public static synchronized AbstractHttpProvider getHttpProvider() {
        if (httpProvider == null) {
            httpProvider = new UrlConnectionHttpProvider();
        }
        return httpProvider;
    }
}
