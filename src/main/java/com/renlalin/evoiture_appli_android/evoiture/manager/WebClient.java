/*
 * WebViewClient that reports page loading to a HybridWebviewFragment and intercepts links whose
 * host is login or home. A page start shows the fragment's loader. A finished page hides the
 * loader and keyboard and scrolls up. A link to one of the two hosts is handed to the fragment as
 * a redirect and not loaded. Any other parsable link loads in the WebView and triggers a parallax
 * scroll. The fragment is held weakly, so the client does not keep it alive, and every callback
 * does nothing once it is gone.
 */
package com.renlalin.evoiture_appli_android.evoiture.manager;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlalin.evoiture_appli_android.evoiture.fragment.HybridWebviewFragment;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * WebviewClient subclass.
 */
public class WebClient extends WebViewClient {

    /**
     * Log tag
     */
    private static final String TAG = "WebClient";

    /**
     * Login listening tag
     */
    public static final String LOGIN_REDIRECT = "login";

    /**
     * Home listening tag
     */
    public static final String HOME_REDIRECT = "home";


    /**
     * Null until setWebviewFragment is called; the getter then returns null as well.
     */
    private WeakReference<HybridWebviewFragment> mWebviewFragmentWeakReference;

    public HybridWebviewFragment getWebviewFragment() {
        return this.mWebviewFragmentWeakReference != null ? this.mWebviewFragmentWeakReference.get() : null;
    }

    public void setWebviewFragment(HybridWebviewFragment webviewFragment) {
        this.mWebviewFragmentWeakReference = new WeakReference<HybridWebviewFragment>(webviewFragment);
    }


    //***************************** Web Page Listener  *******************************************//
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The loader shows at every page start and is hidden in onPageFinished. Without a
        // fragment there is nothing to update.
        HybridWebviewFragment fragment = this.getWebviewFragment();
        if (fragment != null) {
            fragment.showLoader();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        HybridWebviewFragment fragment = this.getWebviewFragment();
        if (fragment != null) {
            fragment.hideLoader();
            fragment.hideKeyboard();
            fragment.scrollUp();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean overrided = super.shouldOverrideUrlLoading(view, url);

        URL parsedURL = null;
        try {
            parsedURL = new URL(url);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage());
        }

        if (parsedURL != null) {
            String host = parsedURL.getHost();

            // Exact, case-sensitive match, so a host of Login is loaded normally.
            overrided = host.equals(LOGIN_REDIRECT) || host.equals(HOME_REDIRECT);

            HybridWebviewFragment fragment = this.getWebviewFragment();
            // Without a fragment, the load decision still stands; only the fragment callbacks are
            // skipped.
            if (fragment == null) {
                return overrided;
            }
            if (overrided) {
                fragment.onRedirect(host);
            } else {
                fragment.parallaxScrollRight();
            }
        }

        return overrided;
    }
}
