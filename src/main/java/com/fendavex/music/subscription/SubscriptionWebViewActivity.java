/*
 * Hosts a web-based opt-in page and closes once the page signals an outcome. onCreate reads the
 * plan and caller name from the intent extras and starts PlanUrlTask, which fetches the opt-in URL
 * in the background and loads it into the WebView. The WebViewClient watches navigations for
 * result paths; a MobilTek success starts AuthTask with the correlation id that PlanUrlTask stored
 * in optinToken.
 */
package com.fendavex.music.subscription;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.fendavex.music.R;
import com.fendavex.music.activities.BaseLoginActivity;
import com.fendavex.music.common.NavigationHelper;
import com.music.shared.model.ActivationPlan;
import com.music.shared.model.MobilTekOptinModel;
import com.music.shared.model.service.FortumoWeb.FortumoWebModel;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.SubscriptionService;

public class SubscriptionWebViewActivity extends BaseLoginActivity {
    private WebView webView;
    private String activityName;
    private String optinToken;

    private ActivationPlan plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_mobiltek_webview);
        plan = (ActivationPlan) getIntent().getExtras().get("plan");
        // The task starts before webView is assigned. This works because onPostExecute runs on the
        // main thread, only after onCreate returns.
        new PlanUrlTask().execute(plan);

        activityName = getIntent().getExtras().getString("activityName");

        webView = (WebView) findViewById(R.id.webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the page history first and closes the screen only when there is none;
            // returning true consumes the key.
            if(webView.canGoBack()) {
                webView.goBack();
            }else{
                finish();
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-as-up arrow enabled in onCreate, closes the screen.
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissIndeterminateProgress();
    }

    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true for every URL means the WebView never follows a link on its own. Only
            // URLs containing mobiltek or fortumo are loaded again by hand, and any other link is
            // dropped.
            if(url.contains("mobiltek")){
                // Result paths are matched with contains. success/0 is tried before success/1 and
                // failure, and only success/0 logs in; the other two just close the screen.
                if (url.contains("/dialogs/mobiltek/flow/closeresult/success/0")) {
                    startIndeterminateProgress();
                    new AuthTask().execute(optinToken);
                } else if(url.contains("/dialogs/mobiltek/flow/closeresult/success/1")) {
                    finish();
                } else if(url.contains("/dialogs/mobiltek/flow/closeresult/failure")) {
                    finish();
                } else {
                    view.loadUrl(url);
                }
            }else if(url.contains("fortumo")){
                if(url.contains("fendavex.com/dialogs/fortumo/flow/mobilecallback")) {
                    // activityName is the caller's class name from the launching intent, and the
                    // enter screen opens only when that name contains EnterActivity.
                    if (activityName.contains("EnterActivity")) {
                        NavigationHelper.startEnterActivity(SubscriptionWebViewActivity.this, "");
                    }
                    finish();
                } else {
                    view.loadUrl(url);
                }
            }

            return true;
        }
    };

    private class PlanUrlTask extends AsyncTask<ActivationPlan, String, String> {

        @Override
        protected String doInBackground(ActivationPlan... params) {
            String subscriptionUrl = null;
            try {
                // Type 6 asks for a MobilTek URL by product id and keeps its correlation id for
                // AuthTask; every other type asks for a Fortumo URL by service id.
                if (params[0].getType() == 6){
                    MobilTekOptinModel optinModel = new SubscriptionService().getMobilTekOptinUrl(params[0].getProductId()).getResult();
                    subscriptionUrl = optinModel.getUrl();
                    optinToken = optinModel.getCorrelationId();
                } else {
                    FortumoWebModel optinModel = new SubscriptionService().getFortumoOptinUrl(params[0].getServiceId()).getResult();
                    subscriptionUrl = optinModel.getUrl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null here, from any caught failure, makes onPostExecute close the screen.
            return subscriptionUrl;
        }

        @Override
        protected void onPostExecute(String url) {
            if(url == null){
                finish();
                return;
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(webViewClient);
            webView.loadUrl(url);
        }
    }


    private class AuthTask extends AsyncTask<String , String , AjaxResult<SecureSession>>{

        @Override
        protected AjaxResult<SecureSession> doInBackground(String... params) {

            AjaxResult<SecureSession> result = null;
            try {
                SubscriptionService subscriptionService = new SubscriptionService();
                result = subscriptionService.mobilTekLogin(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(AjaxResult<SecureSession> ajaxResult) {
            super.onPostExecute(ajaxResult);
            // A null result means the login call threw. Either that or an error result closes the
            // screen, while success goes to onAuthSuccess from BaseLoginActivity.
            if(ajaxResult == null || ajaxResult.hasError()){
                finish();
            } else {
                onAuthSuccess(ajaxResult);
            }
        }
    }


}
