/*
 * Declares the SDK's http operations. The two concrete helpers supply UTF-8 and a UrlData holding
 * only the url, so plain calls use no cache and no error fallback. The Raw variants leave the body
 * text null and fill only the bytes.
 */
package com.prilara.sdk.http.internal;

import com.prilara.sdk.http.UrlData;
import com.prilara.sdk.http.UrlResponse;

import java.io.File;
import java.util.Map;

/**
 * The http calls of the SDK; get(url) and post(url, headers, body) answer text in UTF-8.
 */
public abstract class AbstractHttpProvider {

    private static final String ENCODING = "UTF-8";

    public UrlResponse get(String url) {
        return get(new UrlData().setUrl(url), null, null, ENCODING);
    }

    /**
     * Routes to the String overload; the tests see the body arrive as JSON, along with the given
     * headers.
     */
    public UrlResponse post(String url, Map<String, String> headers, String body) {
        return post(new UrlData().setUrl(url), headers, body, ENCODING);
    }

    /**
     * With followRedirect false, the 3xx answer itself comes back, as an error.
     */
    public abstract UrlResponse getRaw(String url, boolean followRedirect, Map<String, String> headers);

    public abstract UrlResponse postRaw(String url, Map<String, String> headers, byte[] datas);

    public abstract UrlResponse get(UrlData urlData, Map<String, String> headers, Map<String, String> parameter, String encoding);

    public abstract UrlResponse post(UrlData urlData, Map<String, String> headers, Map<String, String> parameter, String encoding);

    public abstract UrlResponse post(UrlData urlData, Map<String, String> headers, byte[] datas, String encoding);

    public abstract UrlResponse post(UrlData urlData, Map<String, String> headers, String param, String encoding);

    public abstract UrlResponse downloadFile(String downloadUrl, Map<String, String> headers, String param, String filePath);

    public abstract UrlResponse uploadFile(String uploadUrl, Map<String, String> headers, File file);

    public abstract void removeCache(UrlData urlData);
}
