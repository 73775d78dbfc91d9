/*
 * Carries one http answer from the provider to its callers and is written whole into the file
 * cache, which is why it is Serializable. errorType keeps the status even for failures, for
 * example 302 for a redirect that is not followed.
 */
package com.prilara.sdk.http;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An answer: its text or bytes, its status code (errorType) and headers. It is an error until a
 * 200 answer is read.
 */
public class UrlResponse implements Serializable {

    /**
     * Fixed, so cache files still deserialize after the class is rebuilt, as long as its fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String body;
    private byte[] bodyBytes;
    private boolean error = true;
    private String errorMessage;
    private int errorType;
    // A HashMap, so the status line's null key has a place too.
    private HashMap<String, String> headers = new HashMap<String, String>();

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    /**
     * Returns the live map, so a caller's changes show up in this response.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        // Copies the given map, so later changes to the caller's map do not reach this response.
        this.headers = new HashMap<String, String>(headers);
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }
}
