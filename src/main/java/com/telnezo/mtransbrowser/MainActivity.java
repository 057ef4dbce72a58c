/*
 * Shows one web page full-screen and keeps it alive: it loads the URL passed in the url extra,
 * polls connectivity every three seconds, reloads when a connection returns and repeats pages that
 * declare a meta refresh. onCreate starts the poll and the first load. setupWebView configures the
 * WebView and installs a client whose onPageFinished reads the meta refresh delay and
 * conditionally plays page audio. handleMetaRefresh keeps at most one pending reload, and the
 * lifecycle methods pause JavaScript and audio while hidden and cancel the posted callbacks on
 * destroy. The change button hands the current URL to URL_Activity.
 */
package com.telnezo.mtransbrowser;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    Button changeURLButton;
    TextView errorText;
    String url;
    private EditText editField;
    private WebView webView;
    private Button go;
    /**
     * haveConnection records the last poll result; wasConnected starts false so the first poll
     * that finds a network loads the page.
     */
    private boolean haveConnection = false;
    private boolean wasConnected = false;
    private boolean isRefreshing = false;
    /**
     * refreshHandler and refreshRunnable hold the single pending meta-refresh reload so it can be
     * cancelled before another is scheduled.
     */
    private Handler refreshHandler;
    private Runnable refreshRunnable;
    private Handler checkNetworkHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        errorText = findViewById(R.id.errorTextInMainLayout);
        changeURLButton = findViewById(R.id.changeButton);
        changeURLButton.requestFocus();

        // Check Network Connection Periodically
        checkNetworkHandler = new Handler();
        // post queues the first check on the main looper, so it runs after onCreate returns and
        // sees url already read below.
        checkNetworkHandler.post(haveNetworkConnection);

        // Retrieve the URL passed by the starting activity
        url = getIntent().getStringExtra("url");
        // A null or empty extra skips the initial load here, but the network poll still calls
        // setupWebView with the same value.
        if (url != null && !url.isEmpty()) {
            setupWebView(url);
        }

        //Change URL Button
        changeURLButton.setOnClickListener(v ->{
            // The lambda reads the url field at click time, so whatever it holds then is passed
            // on.
            editUrl(url);
        });
    }

    // Update URL Method
    private void editUrl(String url){
        // Passes the URL under url2, the key URL_Activity reads, and finishes so this activity
        // does not stay on the back stack.
        Intent i = new Intent(this, URL_Activity.class);
        i.putExtra("url2", url);
        startActivity(i);
        finish();
    }

    /**
     * Runs on the main thread, so it may touch views directly; it reschedules itself at the end of
     * every run, in both branches, until onDestroy removes it.
     */
    private Runnable haveNetworkConnection = new Runnable() {
        @Override
        public void run() {
            if (NetworkUtility.isNetworkConnected(MainActivity.this)){
                haveConnection = true;
                errorText.setVisibility(View.INVISIBLE);
                // Only a change from disconnected to connected triggers a load, so a steady
                // connection does not reload the page every three seconds.
                if (!wasConnected) {
                    // Reload WebView when the connection is restored
                    setupWebView(url);
                    wasConnected = true;
                }
            }
            else{
                haveConnection = false;
                errorText.setText("Network Connection Failed !");
                errorText.setVisibility(View.VISIBLE);
                // Clearing this arms the next successful poll to reload the page.
                wasConnected = false;
                Log.d("Network", "No Network Connection...");
            }
            checkNetworkHandler.postDelayed(this, 3000); // Repeat every 3 second
        }
    };

    /**
     * Called on every reconnect as well as at startup, so it sets the settings and clients again
     * each time before loading URL.
     */
    private void setupWebView(String URL){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every load from the network, so a reconnect or meta refresh does
        // not show cached content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setInitialScale takes a percentage, so 95 renders the page at 95 percent.
        webView.setInitialScale(95);
        // Lets the page start audio without a tap, which the audio script below depends on.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // Handle meta refresh, page audio and SSL errors
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // JavaScript that returns the content of the page's meta REFRESH tag, or null
                String metaRefreshJs = "(function() {" +
                        "    var metas = document.getElementsByTagName('meta');" +
                        "    for (var i = 0; i < metas.length; i++) {" +
                        "        if ((metas[i].getAttribute('http-equiv') || '').toUpperCase() === 'REFRESH') {" +
                        "            return metas[i].getAttribute('content');" +
                        "        }" +
                        "    }" +
                        "    return null;" +
                        "})()";
                // Execute JavaScript to get the meta refresh time
                view.evaluateJavascript(metaRefreshJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The value will be a string containing the meta refresh time, e.g., "2"
                        if (value != null && !value.equals("null")) {
                            // Parse the refresh time from the value
                            try {
                                // The "content" attribute of the meta tag is like: "2; URL=http://example.com"
                                // We extract just the time part
                                String[] parts = value.split(";");
                                String timePart = parts[0].replaceAll("[^0-9]", "");  // Remove any non-numeric characters

                                if (!timePart.isEmpty()) {
                                    // A digit run too long for an int makes parseInt throw
                                    // NumberFormatException, which the catch below logs.
                                    int refreshTime = Integer.parseInt(timePart);  // Parse the remaining numeric part
                                    handleMetaRefresh(refreshTime);
                                } else {
                                    Log.d("MetaTag", "Meta refresh time not found in content: " + value);
                                }
                            } catch (NumberFormatException e) {
                                Log.e("MetaTag", "Failed to parse refresh time from content: " + value, e);
                            }
                        } else {
                            Log.d("MetaTag", "No meta REFRESH tag detected.");
                        }
                    }
                });

                // The result is JSON-encoded, so a defined function yields the text true and
                // anything else takes the error branch.
                view.evaluateJavascript("typeof callAudio === 'function'", value -> {
                    if (value.equals("true")) {
                        Log.d("WebView", "callAudio() function is defined. Executing logic...");

                        // Play the page audio when its status fields allow it
                        view.evaluateJavascript(
                                "(function() {" +
                                        "   var audio = document.getElementById('audio');" +
                                        "   var displayStatused = document.getElementById('displayStatused').value || 'No';" +
                                        "   var tokenChangeStatusVal = document.getElementById('tokenChangeStatus').value || 'false';" +
                                        "   var audioStatus = findAudioStatus('audio');" +
                                        "   if (displayStatused === 'Yes' && tokenChangeStatusVal === 'true' && audioStatus !== 'n') {" +
                                        "       audio.play();" +
                                        "       return 'Audio Played';" +
                                        "   } else {" +
                                        "       return 'Audio Not Played';" +
                                        "   }" +
                                        "})()",
                                result -> Log.d("WebView", "Result of callAudio logic: " + result)
                        );
                    } else {
                        Log.e("WebView", "callAudio() function is not defined in the webpage.");
                    }
                });
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel(); // Do not load pages with an invalid SSL certificate
            }

        });
        webView.loadUrl(URL);
    }

    /**
     * Cancels any reload still pending from an earlier page before posting a new one, so at most
     * one timer exists at a time; a refresh time of 0 posts the reload with no delay.
     */
    private void handleMetaRefresh(int refreshTimeInSeconds) {
        Log.d("MetaTag", "Meta refresh detected, reloading in " + refreshTimeInSeconds + " seconds.");
        Log.d("MetaTag", "Completed...");

        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }

        // Schedule the reload after the specified refresh time
        refreshHandler = new Handler();
        refreshRunnable = new Runnable(){
            @Override
            public void run() {
                if (!isRefreshing){
                    isRefreshing = true;
                    // clearCache(true) also removes disk files, so the reload goes to the network.
                    webView.clearCache(true);
                    webView.reload();
                    //flag is reset after completing...
                    isRefreshing = false;
                }
            }
        };
        // The delay is in milliseconds: a refresh time of 5 seconds posts the reload 5000 ms out.
        refreshHandler.postDelayed(refreshRunnable, refreshTimeInSeconds * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkNetworkHandler != null) {
            checkNetworkHandler.removeCallbacks(haveNetworkConnection);  // Stop the network checks
        }
        if (webView != null) {
            // All of onDestroy runs on the main thread, so no posted reload can run between this
            // destroy and the removal below.
            webView.destroy();
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);  // Remove all pending reloads
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();  // Resume WebView when returning to the app
            // JavaScript has to be turned back on here because onPause turns it off, and
            // webView.onResume alone does not restore that setting.
            webView.getSettings().setJavaScriptEnabled(true);  // Enable JavaScript to continue
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();  // Pause WebView to stop JavaScript execution
            // Pause the audio if playing (via JavaScript)
            webView.evaluateJavascript("document.querySelector('audio')?.pause();", null);
            webView.getSettings().setJavaScriptEnabled(false);  // Disable JavaScript to prevent audio autoplay
        }
    }

    @Override
    public void onBackPressed() {
        // Tries WebView history first, then the fragment back stack, and only then lets the
        // activity handle back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack(); // Navigate back within the WebView if possible
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack(); // Pop back stack if it contains fragments
        } else {
            super.onBackPressed(); // Default behavior: exit the app
        }
    }
}
