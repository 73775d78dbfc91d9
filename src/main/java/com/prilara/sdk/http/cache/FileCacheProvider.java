/*
 * Stores serialized UrlResponse objects on disk, one file per cache key, and reads them back with
 * or without an expiry check. Every method catches its own exceptions, logs them and carries on,
 * so a broken or unreadable file reads as a miss rather than an error.
 */
package com.prilara.sdk.http.cache;

import com.prilara.sdk.http.UrlResponse;
import com.prilara.sdk.tools.Logger;
import com.prilara.sdk.util.CommonUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * One file a cache key: the time the entry expires, then the response.
 */
public class FileCacheProvider {

    /**
     * Set by CacheManager.initCacheDir; while it is null, File(null, name) resolves the hashed
     * name against the working directory.
     */
    private File cacheDir;

    void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * @return the kept response, or null when there is none or it has expired
     */
    public UrlResponse getCacheContent(String key) {
        return read(key, true);
    }

    public UrlResponse getCacheContentWithoutExpire(String key) {
        return read(key, false);
    }

    public void putIntoCache(String key, UrlResponse response, long expires) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file(key)));
            // The expiry is written first, as an absolute time: an entry stored at t with expires
            // 60000 is good until t + 60000. FileOutputStream truncates, so storing the same key
            // again replaces the old entry.
            out.writeLong(System.currentTimeMillis() + expires);
            out.writeObject(response);
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        } finally {
            close(out);
        }
    }

    public void removeCache(String key) {
        try {
            file(key).delete();
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }

    private UrlResponse read(String key, boolean checkExpire) {
        ObjectInputStream in = null;
        try {
            File file = file(key);
            if (!file.exists()) return null;
            in = new ObjectInputStream(new FileInputStream(file));
            long expireAt = in.readLong();
            // Strict less-than, so an entry is still returned in the very millisecond it expires;
            // getCacheContentWithoutExpire skips this check and returns expired copies as well.
            if (checkExpire && expireAt < System.currentTimeMillis()) return null;
            return (UrlResponse) in.readObject();
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
            return null;
        } finally {
            close(in);
        }
    }

    private File file(String key) throws Exception {
        // The key is hashed, so any url can name a file.
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        // %032x pads with leading zeros, so a digest that starts with zero bytes still gives a
        // 32-character name; signum 1 keeps the number positive.
        return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
    }

    private void close(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Exception ex) {
            Logger.error(CommonUtil.getExceptionStackString(ex));
        }
    }
}
