/*
 * Stand-in for the volley-jackson extension's request, which no registry here serves: only the
 * members this app calls, written from its callers. It sends a Volley request and reads the body
 * with Jackson.
 */
package com.spothero.volley;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to baseUrl + path. GET parameters go on the query string, other methods send them as
 * a form body; null values are left out.
 *
 * @param <T> the type the response body is read into
 */
public class JacksonRequest<T> extends Request<T> {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JacksonRequestListener<T> mListener;
    private final Map<String, String> mParams;
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private int mStatusCode;

    public JacksonRequest(int method, String baseUrl, String path, Map<String, String> params,
                          JacksonRequestListener<T> listener) {
        super(method, buildUrl(method, baseUrl + path, withoutNulls(params)), null);
        mListener = listener;
        mParams = withoutNulls(params);
        // Answers depend on the session, so none is served from the cache.
        setShouldCache(false);
    }

    private static Map<String, String> withoutNulls(Map<String, String> params) {
        Map<String, String> result = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    private static String buildUrl(int method, String url, Map<String, String> params) {
        if (method != Method.GET || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        return getMethod() == Method.GET ? null : mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        mStatusCode = response.statusCode;
        try {
            T result = MAPPER.readValue(response.data, mListener.getReturnType());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response, mStatusCode, null);
    }

    @Override
    public void deliverError(VolleyError error) {
        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        mListener.onResponse(null, statusCode, error);
    }
}
