/*
 * Shows a server page in a WebView and turns some of its navigation back into native screens.
 * newInstance stores the URL in the arguments, and onCreateView reads it back when it builds the
 * view. onCreateView also attaches a WebClient that is handed this fragment, which lets the page's
 * links reach onRedirect. Back presses move through the web view's history while it has any.
 * Destroying the view casts the host to AbstractActivity and asks it to hide its web view
 * container, so the fragment must be hosted by an AbstractActivity.
 */
package com.renlalin.evoiture_appli_android.evoiture.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.activity.AbstractActivity;
import com.renlalin.evoiture_appli_android.evoiture.activity.LoginActivity;
import com.renlalin.evoiture_appli_android.evoiture.manager.WebClient;

/**
 * Fragment showing a server page in a web view. Links to the "login" and "home" hosts are handed
 * back to the native screens by {@link WebClient}.
 */
public class HybridWebviewFragment extends AbstractFragment {

    public static final String TAG = "HybridWebviewFragment";

    /**
     * The key must be the same in newInstance and onCreateView, or the page loads from a null URL.
     */
    private static final String ARG_URL = "url";

    private WebView mWebView;

    /**
     * The URL goes into the arguments bundle rather than a field, because the system keeps the
     * arguments when it recreates the fragment.
     */
    public static HybridWebviewFragment newInstance(String url) {
        HybridWebviewFragment fragment = new HybridWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hybrid_webview, container, false);

        mWebView = (WebView) v.findViewById(R.id.webview);
        // The client is given this fragment before it is attached to the web view, so the first
        // page load can already call back into it.
        WebClient webClient = new WebClient();
        webClient.setWebviewFragment(this);
        mWebView.setWebViewClient(webClient);
        // This depends on the arguments set by newInstance; a fragment built with the plain
        // constructor has none, and getArguments() returns null here.
        mWebView.loadUrl(getArguments().getString(ARG_URL));

        return v;
    }

    @Override
    public void onDestroyView() {
        // Leaving the web view brings the native screen and its top bar back.
        ((AbstractActivity) getActivity()).hideWebViewContainer();
        super.onDestroyView();
    }

    /**
     * Back walks the web view's history before leaving it.
     */
    @Override
    public boolean shouldOverrideBack() {
        // The null check covers calls made before onCreateView has run. In that case back is not
        // overridden, so onBackPressed only ever runs once the web view exists and has history.
        return mWebView != null && mWebView.canGoBack();
    }

    @Override
    public void onBackPressed() {
        mWebView.goBack();
    }

    public void hideKeyboard() {
        if (getActivity() != null && mWebView != null) {
            // getActivity() is null once the fragment is detached; without the guard,
            // getSystemService would be called on null.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
        }
    }

    public void scrollUp() {
        // The listener comes from AbstractFragment and may be unset, in which case the scroll
        // request is silently dropped.
        if (mNavigationListener != null) {
            mNavigationListener.scrollUp();
        }
    }

    public void parallaxScrollRight() {
        ((AbstractActivity) getActivity()).parallaxScrollRight();
    }

    /**
     * "home" goes back to the home screen, "login" back to the login screen.
     */
    public void onRedirect(String host) {
        // Hosts other than the two constants are ignored. For "login", the current activity is
        // finished after starting LoginActivity, so back does not return to it, and the slide
        // animation replaces the default transition.
        AbstractActivity activity = (AbstractActivity) getActivity();
        if (WebClient.HOME_REDIRECT.equals(host)) {
            activity.goBackToHome();
        } else if (WebClient.LOGIN_REDIRECT.equals(host)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            activity.finish();
        }
    }
}
