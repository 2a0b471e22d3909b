/*
 * Stand-in for the volley-jackson extension's listener, which no registry here serves: only the
 * members this app calls, written from its callers.
 */
package com.spothero.volley;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JavaType;

/**
 * Receives the outcome of a {@link JacksonRequest}.
 *
 * @param <T> the type the response body is read into
 */
public interface JacksonRequestListener<T> {

    /**
     * @param response   the body read into {@link #getReturnType()}, or null on error
     * @param statusCode the HTTP status, or 0 when no response came back
     * @param error      the Volley error, or null on success
     */
    void onResponse(T response, int statusCode, VolleyError error);

    /**
     * @return the type the response body is read into
     */
    JavaType getReturnType();
}
