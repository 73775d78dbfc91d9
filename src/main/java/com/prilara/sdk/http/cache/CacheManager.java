/*
 * Eager singleton that owns the one FileCacheProvider; initCacheDir creates the folder if it is
 * missing and points the provider at it, and it must run before the cache is used.
 */
package com.prilara.sdk.http.cache;

import java.io.File;

/**
 * Keeps the http cache in a folder under java.io.tmpdir, which Android sets to the app's cache
 * folder.
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    private final FileCacheProvider provider = new FileCacheProvider();

    public static CacheManager getInstance() {
        return instance;
    }

    public void initCacheDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "prilara_http_cache");
        if (!dir.exists()) dir.mkdirs();
        provider.setCacheDir(dir);
    }

    public FileCacheProvider getProvider() {
        return provider;
    }
}
