/*
 * Singleton that holds the app context and the Volley request queue, sends every request through
 * add, and keeps cookies in step between the Java HTTP stack and WebViews. setApplicationContext
 * must run first: it creates the queue, installs a CookieManager that accepts all cookies as the
 * process-wide default CookieHandler, and seeds the WebView cookie store with the
 * RENLALIN_APP=true marker. shareAuthenticationWithWebviews later copies the cookies gathered by
 * the HTTP stack into the WebView store, and cleanCookies wipes that store but puts the marker
 * back. Called before setApplicationContext, add, cleanCookies and shareAuthenticationWithWebviews
 * throw NullPointerException, while isNetworkOnline returns false.
 */
package com.renlalin.evoiture_appli_android.evoiture.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solsafen.bkdroid.util.BkLog;
import com.renlalin.evoiture_appli_android.evoiture.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Singleton Class that manages http send/retrieve request and manages
 * request queue. This class should be initialized first.
 */
public final class RequestManager {

    /**
     * The log tag
     */
    private static final String TAG = "RequestManager";

    /**
     * Singleton object for this class
     */
    private static RequestManager sINSTANCE;

    /**
     * Created once, from the first non-null context; later calls to setApplicationContext keep the
     * existing queue.
     */
    private RequestQueue mRequestQueue = null;
    private Context mApplicationContext = null;
    /**
     * Installed as the JVM-wide default CookieHandler, so HttpURLConnection-based requests store
     * and send their cookies through it.
     */
    private CookieManager mCookieManager = null;

    /**
     * Constructor for RequestManager
     */
    private RequestManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized RequestManager getInstance() {
        if (sINSTANCE == null)
            sINSTANCE = new RequestManager();
        return sINSTANCE;
    }

    /**
     * Each call builds a new cookie manager, dropping the cookies held by the previous one, but it
     * reuses an existing queue.
     */
    public void setApplicationContext(Context applicationContext) {
        this.mApplicationContext = applicationContext;
        if (this.mRequestQueue == null && this.mApplicationContext != null) {
            this.mRequestQueue = Volley.newRequestQueue(this.mApplicationContext);
        }
        this.mCookieManager = new CookieManager();
        this.mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(this.mCookieManager);
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this.mApplicationContext);
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        // A null context fails here. WebView pages for the base URL always get the RENLALIN_APP=true
        // cookie.
        android.webkit.CookieManager.getInstance().setCookie(this.mApplicationContext.getString(R.string.ws_baseURL), "RENLALIN_APP=true");
        // Flushes the WebView cookie changes made above to persistent storage.
        cookieSyncManager.sync();
    }

    public void shareAuthenticationWithWebviews() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this.mApplicationContext);
        for (HttpCookie cookie : this.mCookieManager.getCookieStore().getCookies()) {
            // The cookie URL is the cookie's domain followed by its path, over HTTPS for a secure
            // cookie.
            StringBuilder cookieUrl = new StringBuilder(cookie.getSecure() ? "https://" : "http://");
            cookieUrl.append(cookie.getDomain()).append(cookie.getPath());
            StringBuilder cookieValue = new StringBuilder();
            // name=value is copied with the Secure and HttpOnly flags; expiry and other attributes
            // are dropped.
            cookieValue.append(cookie.getName()).append("=").append(cookie.getValue());
            if (cookie.getSecure()) {
                cookieValue.append("; Secure");
            }
            if (cookie.isHttpOnly()) {
                cookieValue.append("; HttpOnly");
            }
            android.webkit.CookieManager.getInstance().setCookie(cookieUrl.toString(), cookieValue.toString());
        }
        // The marker is set again after the copy, so it is present even when the Java store is
        // empty.
        android.webkit.CookieManager.getInstance().setCookie(this.mApplicationContext.getString(R.string.ws_baseURL), "RENLALIN_APP=true");
        cookieSyncManager.sync();
    }

    /**
     * Sends the single encoded pair "RENLALIN_APP=true" as a request cookie.
     */
    public void setHybridCookie(Request request) {
        // URLEncodedUtils.format percent-encodes each pair and joins pairs with &; with this
        // single pair the result is RENLALIN_APP=true.
        StringBuilder cookieStr = new StringBuilder();
        List<NameValuePair> cookie = new LinkedList<NameValuePair>();
        cookie.add(new BasicNameValuePair("RENLALIN_APP", "true"));
        cookieStr.append(URLEncodedUtils.format(cookie, "utf-8"));
        try {
            // Replaces any Cookie header already in the map, so other request cookies set there
            // are lost.
            request.getHeaders().put("Cookie", cookieStr.toString());
        } catch (AuthFailureError | UnsupportedOperationException e) {
            // A request whose header map can't be changed is sent without the marker.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Only the WebView store is cleared; the Java cookie store is untouched, so a later
     * shareAuthenticationWithWebviews call copies its cookies back.
     */
    public void cleanCookies() {
        android.webkit.CookieManager.getInstance().removeAllCookie();
        android.webkit.CookieManager.getInstance().setCookie(this.mApplicationContext.getString(R.string.ws_baseURL), "RENLALIN_APP=true");
    }

    /**
     * Adds the marker cookie header before queueing and returns whatever Volley's add returns. The
     * URL is logged at error level.
     */
    public synchronized Request add(Request request) {
        Log.e(TAG, request.getUrl());
        this.setHybridCookie(request);
        return this.mRequestQueue.add(request);
    }

    /**
     * Only mobile and Wi-Fi are checked, and any other network type counts as offline. For
     * example, with mobile disconnected and Wi-Fi connected, the first check fails and the second
     * sets true. Any exception, including one from a null context, yields false.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            BkLog.e(TAG, e.getMessage());
            return false;
        }
        return status;
    }
}
