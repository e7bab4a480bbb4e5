/*
 * Shows a cancelable indeterminate loading dialog over the owning Browser fragment's activity
 * while a page loads, dismisses it when the page finishes, and cancels any load that hits an SSL
 * error. setViewFragment must be called before the first page starts, because onPageStarted
 * reaches the activity through it.
 */
package com.fendavex.music.activities.browser_section.fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendavex.music.R;

public class ProgressWebClient extends WebViewClient {
    private ProgressDialog currentProgessDialog;
    private Browser viewFragment;

    public Browser getViewFragment() {
        return viewFragment;
    }

    public void setViewFragment(Browser viewFragment) {
        this.viewFragment = viewFragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (currentProgessDialog != null) {
            currentProgessDialog.dismiss();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // The dialog is created once; the field is never reset after dismissal, so later page
        // starts show no new one.
        if (currentProgessDialog == null) {
            currentProgessDialog = ProgressDialog.show(getViewFragment().getActivity(), "", getViewFragment().getActivity().getString(R.string.loading), true, true);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        // Cancelling the handler stops the load instead of proceeding past the certificate error.
        handler.cancel();

    }
}
