/*
 * A WebView that builds its own screen layout and sends every link it is asked to follow to
 * another app. initView inflates custom_screen, puts the WebView into main_content, and wraps the
 * inflated layout in a root FrameLayout that callers get from getLayout and must add to the
 * screen. The chrome client swaps between the page and a full-screen element: custom_content holds
 * the element, and the WebView is hidden while it shows. The customView field is shared by the
 * chrome client and onKeyDown to tell which of the two is showing.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ava.ringtone.kpop.R;

import timber.log.Timber;

public class FullscreenWebView extends WebView {

    /**
     * Passed when the inflated layout is added to the root, because inflating with a null parent
     * drops the layout params from the XML root; it fills the parent both ways.
     */
    static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    /**
     * Set by onShowCustomView and cleared by onHideCustomView, so it is non-null only while a
     * full-screen element is showing; customViewCallback is stored alongside it.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Context context;
    private FrameLayout rootLayout, mainContent, customViewContainer;
    private FrameLayout inflatedLayout;
    private Activity activity;
    private ChromeClient chromeClient;
    private ProgressBar progressBar;


    public FullscreenWebView(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        // The cast throws ClassCastException unless the context is an Activity, which is later
        // used to start intents, set the title and host the location dialog.
        this.activity = (Activity) context;

        rootLayout = new FrameLayout(context);
        // Inflated with no parent, so it is attached to nothing until it is added to rootLayout
        // below.
        inflatedLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.custom_screen, null);

        mainContent = inflatedLayout.findViewById(R.id.main_content);
        customViewContainer = inflatedLayout.findViewById(R.id.custom_content);
        progressBar = inflatedLayout.findViewById(R.id.progressBar);

        this.rootLayout.addView(inflatedLayout, FULL_SCREEN_PARAMS);
        this.setWebChromeClient(chromeClient = new ChromeClient());
        this.setWebViewClient(new ViewClient());

        WebSettings settings = this.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        // Cached copies are served even when they are stale, and the network is used only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowContentAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);

        // Runs last, after the clients and settings are in place; the page becomes visible only
        // once the caller adds getLayout's root to a window.
        mainContent.addView(this);
        mainContent.setBackgroundColor(Color.TRANSPARENT);

    }

    // getter for web layout
    public FrameLayout getLayout() {
        return rootLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through page history only while no full-screen element is showing and
            // there is history to go to; otherwise the key goes to the default handling.
            if ((customView == null) && canGoBack()) {
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public class ViewClient extends WebViewClient {

        public ViewClient() {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                Timber.tag("coupnag").d(String.valueOf(request.getUrl()));

                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (String.valueOf(request.getUrl()).contains("coupang")) {
                    Timber.tag("coupang").d(String.valueOf(request.getUrl()));

                }
                activity.startActivity(intent);

            } catch (Exception e) {
                String message = e.getMessage();
                Timber.tag("shouldOver").d(String.valueOf(message));
            }

            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    private class ChromeClient extends WebChromeClient {
        private View progressView;

        ChromeClient() {

        }

        @Override
        public View getVideoLoadingProgressView() {
            Timber.tag("HTML5WebView").i("here in on getVideoLoadingPregressView");

            // Inflated on first use and then reused for every later video.
            if (progressView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                progressView = inflater.inflate(R.layout.layout_progressbar, null);
            }
            return progressView;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Timber.tag("HTML5WebView").i(consoleMessage.lineNumber() + " > " + consoleMessage.message());
            // Returning true marks the message as handled after it is logged.
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // OK grants access to this origin and Cancel or dismissal denies it; the third
            // argument, false, keeps the answer from being remembered, so the prompt comes back on
            // the next request.
            new AlertDialog.Builder(activity)
                    .setMessage(origin + " wants to use your location.")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                    .show();
        }

        @Override
        public void onHideCustomView() {
            Timber.tag("HTML5WebView").d("onHideCustomView");
            // hide the custom view...
            if (customView == null) {
                return;
            }
            customView.setVisibility(GONE);

            // remove the custom view from its container...
            customViewContainer.removeView(customView);
            customView = null;

            customViewContainer.setVisibility(GONE);

            // The WebView is told only after the element has left the container and the field is
            // cleared; the page is then shown again.
            customViewCallback.onCustomViewHidden();

            setVisibility(VISIBLE);
            Timber.tag("HTML5WebView").i("set it to webVew");
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Timber.tag("HTML5WebView").d("onReceivedTitle");
            activity.setTitle(title);

        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Timber.tag("HTML5WebView").i("here in on ShowCustomView");
            Timber.tag("HTML5WebView").d("View's class: %s", view.getClass());

            // The WebView is hidden before the duplicate check, so the full-screen element takes
            // its place.
            setVisibility(GONE);

            // if a view already exists then immediately terminate the new one

            Timber.tag("HTML5WebView").d("HTML5WebView child count: %s", getChildCount());

            // Only one element can be full screen at a time; a second one is refused at once
            // through its own callback, and the first one stays.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customViewContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            customViewContainer.setVisibility(View.VISIBLE);
        }
    }

}
