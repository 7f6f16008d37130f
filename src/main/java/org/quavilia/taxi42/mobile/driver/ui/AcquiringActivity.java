/*
 * Runs a card payment page inside a WebView and closes when the page redirects to a success or
 * failure address. onCreate reads the redirect URL and other intent extras and configures the
 * WebView. onActivityStarted loads the URL once behind a progress indicator. Redirects are
 * detected in onPageStarted by URL prefix, and each finished page gets a script that hides page
 * elements before the view is revealed 400 ms later.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.quavilia.taxi42.mobile.driver.R;

/**
 * Активность отображающая эквайринг через WebView.
 */

public class AcquiringActivity extends StatusableActivity {
    /**
     * Filled from the intent extras "rurl", "pareq", "termurl" and "uid".
     */
    private String url, paReq, termUrl, md;
    private WebView webView;
    /**
     * The page is loaded only on the first start, not again after each restart.
     */
    private boolean loaded = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acquiring_activity);
        Intent intent = getIntent();
        // Without an intent the WebView is never configured.
        if (intent == null)
            return;

        url = intent.getStringExtra("rurl");
        paReq = intent.getStringExtra("pareq");
        termUrl = intent.getStringExtra("termurl");
        md = intent.getStringExtra("uid");

        System.out.println("Acquiring redirect url: " + url);

        if (url == null || "".equals(url))
            finish();

        webView = findViewById(R.id.acq_webView);
        // Kept invisible until a page has finished and its elements have been hidden.
        webView.setVisibility(View.INVISIBLE);
        // The debugging call exists from KitKat on and is enabled only when the application is
        // flagged debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // enable Web Content Debugging in debuggable builds
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // JavaScript is required for the element-hiding script run in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Once the activity is finishing, later redirects are ignored, so the result toast
                // is not shown twice.
                if (isFinishing())
                    return;
                // success и failure страницы закрывают активность
                Log.d("TaxiDriver2-Acquiring", "Redirect url is: " + url);
                if (url == null || url.isEmpty())
                    return;
                else if (url.startsWith("http://acquiring.example/driver-acquiring/success")) {
                    // The toast uses the application context, so it stays visible after the
                    // activity closes.
                    finish();
                    Toast.makeText(application(), "Платеж совершен успешно. Ожидайте пополнения баланса в ближайшее время", Toast.LENGTH_SHORT).show();
                }
                else if (url.startsWith("http://acquiring.example/driver-acquiring/failure")) {
                    finish();
                    Toast.makeText(application(), "При проведении платежа возникла ошибка", Toast.LENGTH_SHORT).show();
                }
                else
                    super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page loads, a javascript: URL hides the footer, a text field and the
                // logo, and sets that field's value.
                super.onPageFinished(view, url);

                //Убираем элементы с экрана
                webView.loadUrl("javascript:(function() {document.getElementById('footer').style.display='none';document.getElementById('iTEXT').style.display='none';document.getElementById('iTEXT').value='IVAN PETROV';document.getElementById('mainLogo').style.display='none';})();");

                // The 400 ms delay gives the script time to apply before the progress is hidden
                // and the page is shown.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        webView.setVisibility(View.VISIBLE);
                        webView.requestFocus();
                    }
                }, 400);
            }
        });
    }

    @Override
    protected void onActivityStarted() {
        super.onActivityStarted();
        // The flag is set before loading, so a later start does not reload the payment page.
        if (!loaded) {
            loaded = true;
            showProgess("Пожалуйста, подождите...");
            webView.loadUrl(url);
        }
    }
}
