/*
 * Puts a thin horizontal ProgressBar over a WebView in a FrameLayout and forwards a few settings
 * and calls to that WebView. The chrome client set in the constructor drives the bar from page
 * progress. It also passes events to the FindMethod listener: loading reaching 100, full-screen
 * views shown or hidden, and console errors that mention the back handler. Events that arrive
 * while the listener is null are dropped, but the bar and the custom view callback are still
 * handled.
 */
package com.calrarex.pay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin loading bar over its top. Its chrome client reports to the FindMethod
 * listener: the end of loading, full-screen (video) views, and a page that lacks the back handler
 * papaBackPageUp() that the app calls on Back.
 */
public class LJWebView extends FrameLayout {
    /** The name under which H5 pages reach the object given to addJavascriptInterface. */
    private static final String JS_BRIDGE_NAME = "papa";
    /**
     * Matched as a substring of console error text in onConsoleMessage.
     */
    private static final String BACK_METHOD = "papaBackPageUp";

    private final WebView webView;
    private final ProgressBar progressBar;
    /**
     * Read by the chrome client on every event, so setting or replacing it takes effect from the
     * next event without rebuilding the client.
     */
    private FindMethod methodListener;

    public LJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        // Added first so it sits underneath; the bar, added second, draws over the top of the
        // page.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The bar is 3 dp in pixels: at a density of 2.0 it is 6 px. setBarHeight can change it
        // later.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * context.getResources().getDisplayMetrics().density)));
        webView.setWebChromeClient(new WebChromeClient() {
            // Kept so onHideCustomView can tell the WebView the full-screen view was closed, even
            // when no listener is set.
            private CustomViewCallback customViewCallback;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 the bar hides and the host is told. Any lower value, such as the start of
                // the next page, shows the bar again.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    if (methodListener != null) {
                        methodListener.showMainWebview();
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customViewCallback = callback;
                if (methodListener != null) {
                    // The chrome client itself is passed, so the host can call its
                    // onHideCustomView when it leaves full screen.
                    methodListener.onShowCustomView(view, callback, this);
                }
            }

            @Override
            public void onHideCustomView() {
                // The stored callback is used once and cleared, so a second hide does not call
                // onCustomViewHidden again.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                if (methodListener != null) {
                    methodListener.onHideCustomView();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // "Uncaught ReferenceError: papaBackPageUp is not defined" after the app's Back call
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR
                        && consoleMessage.message() != null && consoleMessage.message().contains(BACK_METHOD)
                        && methodListener != null) {
                    // Runs only when all three hold: the level is ERROR, the message is non-null
                    // and contains the name, and a listener is set. Any other message goes only to
                    // the default handler.
                    methodListener.noMethod();
                }
                // The default result is returned in every case, so console handling stays as the
                // platform does it.
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void setBarHeight(int height) {
        // Changes the existing layout params in place, so requestLayout is needed for the new
        // pixel height to take effect.
        progressBar.getLayoutParams().height = height;
        progressBar.requestLayout();
    }

    public void setUseWideViewPort(boolean use) {
        webView.getSettings().setUseWideViewPort(use);
    }

    public void setSupportZoom(boolean support) {
        webView.getSettings().setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        webView.getSettings().setBuiltInZoomControls(enabled);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setJavaScriptEnabled(boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    public void setCacheMode(int mode) {
        webView.getSettings().setCacheMode(mode);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object bridge) {
        webView.addJavascriptInterface(bridge, JS_BRIDGE_NAME);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setMethodListenter(FindMethod listener) {
        methodListener = listener;
    }

    public interface FindMethod {
        /** The page has no papaBackPageUp(): the host goes back itself. */
        void noMethod();

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback, WebChromeClient client);

        void onHideCustomView();

        /** Loading finished: the host shows the page. */
        void showMainWebview();
    }
}
