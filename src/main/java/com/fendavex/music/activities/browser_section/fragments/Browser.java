/*
 * Shows the page whose address arrives as the "URL" extra of the host activity's intent, in a
 * WebView built in code, and uses the "TITLE" extra as the window and action bar title.
 * onCreateView builds and configures the WebView, reads both extras and attaches a
 * ProgressWebClient pointed back at this fragment. onActivityCreated, which runs after it, passes
 * the stored title to the action bar, and the title field is cleared on destroy.
 */
package com.fendavex.music.activities.browser_section.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;

public class Browser extends PostLogedInFragment {

    private String title;

    @Override
    protected Object DoHeavyTask() {
        return new Object();
    }

    /**
     * Relies on onCreateView having already read title from the intent; the cast assumes the host
     * is a PostLogedInActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(title);
    }

    @SuppressLint({"SetJavaScriptEnabled", "CommitPrefEdits"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Created in code against the activity rather than inflated, so the WebView itself becomes
        // the fragment's root view.
        WebView webView = new WebView(getActivity());
        webView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);

        // obtain the incoming url:
        String url = getActivity().getIntent().getStringExtra("URL");
        title = getActivity().getIntent().getStringExtra("TITLE");
        getActivity().setTitle(title);
        ProgressWebClient msgWeb = new ProgressWebClient();
        msgWeb.setViewFragment(this);
        webView.setWebViewClient(msgWeb);
        // Clears the cache, disk files included, before loading, so the page is fetched fresh.
        webView.clearCache(true);

        webView.loadUrl(url);

        return webView;

    }

    @Override
    public void onDestroy() {
        title = null;
        super.onDestroy();
    }
}
