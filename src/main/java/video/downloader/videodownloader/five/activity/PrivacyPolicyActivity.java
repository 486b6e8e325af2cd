/*
 * Shows a privacy policy web page inside a WebView under a toolbar with an up arrow. onCreate
 * binds the views before configuring the web view, because setupWebView uses the toolbar and
 * WebView fields that initViews fills. A progress bar stays visible until the page reports full
 * progress. Links tapped inside the page open in the same view.
 */
package video.downloader.videodownloader.five.activity;

import all.video.downloader.allvideodownloader.R;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private WebView webView;
    private Toolbar toolbar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initViews();
        setupWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the toolbar up arrow enabled in setupWebView, so it closes this screen;
        // any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set here, before setupWebView attaches this toolbar as the support action
        // bar.
        toolbar.setTitle(getString(R.string.ad_privacy_policy));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
    }

    private void setupWebView() {
        // Depends on initViews having run first, otherwise toolbar is still null.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, so the bar is hidden once the page is fully loaded
                // and nothing here shows it again.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps the navigation inside this WebView
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

            }
        });
        WebSettings webSettings = webView.getSettings();
        // Passwords and form input typed into the page are not stored by the WebView.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        webView.loadUrl("http://www.privacy-policy.example/privacypolicy.html");
    }
}
