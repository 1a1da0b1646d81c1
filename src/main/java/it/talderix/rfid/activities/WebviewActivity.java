/*
 * Hosts a WebView page whose title and subtitle come from EXTRA_TITLE and EXTRA_SUBJECT and whose
 * URL comes from EXTRA_REFERRER. onCreate configures the settings, appends the app name and
 * version to the user agent, installs the shared client, clears the cache and history, and then
 * loads the URL. The client hides the progress bar when a page finishes and answers HTTP
 * basic-auth challenges, but only for the host of that starting URL. Subclasses can push HTML with
 * setContent and manage cookies through the process-wide CookieManager, while the Up button steps
 * back through WebView history before it leaves.
 */
package it.talderix.rfid.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.talderix.rfid.R;

import java.util.Locale;

public class WebviewActivity extends AppCompatActivity {

    private static final String TAG = WebviewActivity.class.getSimpleName();

    protected WebView mWebView;
    protected ProgressBar mProgress;

    /**
     * Returning the default from shouldOverrideUrlLoading (false) keeps link navigation inside
     * this WebView.
     */
    protected WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is hidden on the first finished page and nothing here shows it again.
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, @NonNull HttpAuthHandler handler, String host, String realm) {
            // credentials are stored as "user:password", and are sent only to the host of the page
            // that this screen was opened on
            final String auth = getString(R.string.web_basic_auth);
            // The split is at the first colon, so the password may itself contain colons: "a:b:c"
            // gives user "a" and password "b:c".
            final int separator = auth.indexOf(':');
            // Without the extra, String.valueOf yields "null", whose parsed host is null, so
            // equals fails and no credentials are sent; pages redirected to other hosts likewise
            // get none, and neither does a value with no colon.
            if (separator != -1 && host.equals(Uri.parse(String.valueOf(getIntent().getStringExtra(Intent.EXTRA_REFERRER))).getHost())) {
                final String user = auth.substring(0, separator);
                final String password = auth.substring(separator + 1);

                handler.proceed(user, password);
            }
        }
    };

    /**
     * Does nothing for null or empty HTML or a missing WebView; stopping first drops any pending
     * load, and relative references in the HTML resolve against the app's asset folder.
     */
    protected void setContent(final String htmlCode) {
        if (!TextUtils.isEmpty(htmlCode) && null != mWebView) {
            mWebView.stopLoading();
            mWebView.loadDataWithBaseURL("file:///android_asset/", htmlCode, "text/html", "utf-8", null);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
            title = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
            if (!TextUtils.isEmpty(title)) {
                actionBar.setSubtitle(title);
            }
        }

        mProgress = findViewById(R.id.progress);
        mWebView = findViewById(R.id.webview);
        if (null != mWebView) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAllowFileAccess(false);
            mWebView.getSettings().setAllowContentAccess(false);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.setScrollbarFadingEnabled(false);
            mWebView.setPadding(0, 0, 0, 0);
            // Stays empty when the package lookup throws, so the agent then ends in "<app name>/";
            // otherwise it is "<default agent> <app name>/<versionName>".
            String appVersion = "";
            try {
                appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                // do nothing
            }
            final String onTheTableUserAgent = String.format(Locale.US, "%s %s/%s",
                    mWebView.getSettings().getUserAgentString(),
                    getString(R.string.app_name),
                    appVersion);

            Log.d(TAG, "user agent: " + onTheTableUserAgent);

            mWebView.getSettings().setUserAgentString(onTheTableUserAgent);

            // Remote inspection of the page is switched on only for debuggable builds, and only on
            // API 19+ where the static method exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final ApplicationInfo appInfo = getApplicationInfo();
                if (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
            mWebView.setWebViewClient(mWebViewClient);

            // Loads only when a non-empty URL was passed; clearCache(true) also deletes the
            // on-disk cache, so nothing is served stale from an earlier session.
            final String URL = getIntent().getStringExtra(Intent.EXTRA_REFERRER);
            if (!TextUtils.isEmpty(URL)) {
                // Clear previous cache and history
                mWebView.clearCache(true);
                mWebView.clearHistory();
                // Load the URL
                mWebView.loadUrl(URL);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed (returns true) both when it goes back in page history and when it
        // finishes the screen; other items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                if (canGoBack()) {
                    goBack();
                } else {
                    super.onBackPressed();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean canGoBack() {
        return null != mWebView && mWebView.canGoBack();
    }

    private void goBack() {
        if (null != mWebView) {
            mWebView.goBack();
        }
    }

    /**
     * Acceptance is switched on globally before setting; on API 22+ flush writes the cookie to
     * persistent storage at once, while older versions leave that to the manager's own sync.
     */
    protected void setFrontendCookie(final String url, final String cookie) {
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setCookie(url, cookie);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * On API 22+ removal is asynchronous and the callbacks do not wait, so cookies can still be
     * present briefly after this method returns.
     */
    protected void clearAllCookies() {
        mWebView.clearCache(true);
        mWebView.clearHistory();

        final CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            // API less than 22 use only the synchronous method...
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        } else {
            // asynch API called only on API 22+
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    // nothing to do
                }
            });
            cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    // nothing to do
                }
            });
        }
    }
}
