/*
 * Built by chained setters that each return this, as in new
 * UrlData().setUrl(u).setCache(true).setCacheKey(k).setExpires(60000); any field left unset keeps
 * its default.
 */
package com.prilara.sdk.http;

/**
 * A request's url and cache settings: with cache on and a cache key, a 200 answer is kept for
 * expires milliseconds; with errorReturn, a failed request answers the last kept copy.
 */
public class UrlData {

    private String url;
    private boolean cache = false;
    /**
     * The cache entry is named by this key, not by the url, so requests to different urls that
     * share a key share one entry.
     */
    private String cacheKey;
    /**
     * Milliseconds added to the time the answer is stored; the default 0 leaves a kept copy valid
     * only until the clock moves past the moment it was stored.
     */
    private long expires = 0;
    private boolean errorReturn = false;

    public String getUrl() {
        return url;
    }

    public UrlData setUrl(String url) {
        this.url = url;
        return this;
    }

    public boolean isCache() {
        return cache;
    }

    public UrlData setCache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public UrlData setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public long getExpires() {
        return expires;
    }

    public UrlData setExpires(long expires) {
        this.expires = expires;
        return this;
    }

    public boolean isErrorReturn() {
        return errorReturn;
    }

    public UrlData setErrorReturn(boolean errorReturn) {
        this.errorReturn = errorReturn;
        return this;
    }
}
