/*
 * Drives MainActivity under Robolectric by starting it with or without a "url" extra and working
 * its WebView through ShadowWebView. Page scripts are tested by handing a RecordingWebView to the
 * client's onPageFinished and then feeding chosen results into the captured callbacks. Timing is
 * driven by idling the main looper for virtual seconds. The tests cover settings, the offline
 * banner, meta-refresh reloads, audio, certificate errors, back navigation and pause/resume.
 */
package com.telnezo.mtransbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String URL = "http://example.com/board";

    /** A page that records the scripts it is asked to run, with their callbacks. */
    static class RecordingWebView extends WebView {
        /**
         * Index i of scripts and index i of callbacks belong to the same evaluateJavascript call.
         * Callback 0 is the meta-refresh probe and callback 1 is the callAudio check.
         */
        final List<String> scripts = new ArrayList<>();
        final List<ValueCallback<String>> callbacks = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            callbacks.add(callback);
        }
    }

    /**
     * A null url leaves the "url" extra out entirely, to cover an activity started with no
     * address.
     */
    private static ActivityController<MainActivity> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Advances virtual time on the main looper so delayed posts come due without real waiting.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Job 4. */
    @Test
    public void loadsTheUrlWithTheSettings() {
        WebView webView = webView(start(URL).get());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());

        // Without a "url" extra, nothing is loaded at all.
        assertNull(shadowOf(webView(start(null).get())).getLastLoadedUrl());
    }

    /** Job 5. */
    @Test
    public void showsTheErrorOfflineAndReloadsBackOnline() {
        MainActivity activity = start(URL).get();
        WebView webView = webView(activity);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(View.INVISIBLE, activity.errorText.getVisibility());

        // With no active network, three idle seconds are enough for the periodic check to show the
        // banner.
        shadowOf(cm).setActiveNetworkInfo(null);
        idleFor(3);
        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        assertEquals("Network Connection Failed !", activity.errorText.getText().toString());

        // The page is switched away first, so the last loaded URL equalling URL below proves a
        // reload happened once the network came back.
        webView.loadUrl("about:blank");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        idleFor(3);
        assertEquals(View.INVISIBLE, activity.errorText.getVisibility());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    }

    /** Job 6: the latest meta refresh answer wins; answers without a usable number only log. */
    @Test
    public void metaRefreshReloadsAfterTheLatestDelay() {
        MainActivity activity = start(URL).get();
        ShadowWebView shadow = shadowOf(webView(activity));
        // A separate recording page captures the scripts that onPageFinished runs, while the real
        // WebView's shadow still counts reloads.
        RecordingWebView page = new RecordingWebView(activity);
        shadow.getWebViewClient().onPageFinished(page, URL);
        ValueCallback<String> metaRefresh = page.callbacks.get(0);

        // Results arrive JSON-quoted, as evaluateJavascript delivers strings. The 2-second answer
        // replaces the pending 5-second one.
        metaRefresh.onReceiveValue("\"5; URL=" + URL + "\"");
        metaRefresh.onReceiveValue("\"2; URL=" + URL + "\"");
        // Trace: no reload after 1 s, one reload with the cache cleared at 2 s. After 5 more
        // seconds there is still one, so the 5-second reload was dropped.
        idleFor(1);
        assertEquals(0, shadow.getReloadInvocations());
        idleFor(1);
        assertEquals(1, shadow.getReloadInvocations());
        assertTrue(shadow.wasClearCacheCalled());
        idleFor(5);
        assertEquals(1, shadow.getReloadInvocations());

        // A null result, a refresh with no delay, and a delay too large for an int each schedule
        // nothing, even over 60 seconds.
        metaRefresh.onReceiveValue("null");
        metaRefresh.onReceiveValue("\"URL=" + URL + "\"");
        metaRefresh.onReceiveValue("\"99999999999\"");
        idleFor(60);
        assertEquals(1, shadow.getReloadInvocations());
    }

    /** Job 7. */
    @Test
    public void playsPageAudioOnlyWhenCallAudioIsAFunction() {
        MainActivity activity = start(URL).get();
        RecordingWebView page = new RecordingWebView(activity);
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(page, URL);
        // Besides the two onPageFinished scripts, "false" adds no script, while "true" adds a
        // third one that plays the page's audio.
        ValueCallback<String> callAudioCheck = page.callbacks.get(1);

        callAudioCheck.onReceiveValue("false");
        assertEquals(2, page.scripts.size());
        callAudioCheck.onReceiveValue("true");
        assertEquals(3, page.scripts.size());
        assertTrue(page.scripts.get(2).contains("audio.play();"));
    }

    /** Job 8. */
    @Test
    public void certificateErrorCancelsTheLoad() {
        MainActivity activity = start(URL).get();
        // Held in an array so the anonymous handler can set it from inside.
        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        // The client cancels without reading the error, so null is enough here.
        client.onReceivedSslError(webView(activity), handler, null);
        assertTrue(cancelled[0]);
    }

    /** Job 10. */
    @Test
    public void backGoesThroughHistoryThenFragmentsThenFinishes() {
        MainActivity activity = start(URL).get();
        ShadowWebView shadow = shadowOf(webView(activity));
        // When the page has history, back steps through the WebView instead of closing anything.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());

        shadow.setCanGoBack(false);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // With no page history, a fragment on the back stack is popped first and the activity
        // keeps running.
        fragments.beginTransaction().add(new Fragment(), "page").addToBackStack(null).commit();
        fragments.executePendingTransactions();
        activity.onBackPressed();
        fragments.executePendingTransactions();
        assertEquals(0, fragments.getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        // Once there is no history and no back stack, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Job 11. */
    @Test
    public void pauseStopsAudioAndScriptsResumeTurnsThemBackOn() {
        ActivityController<MainActivity> controller = start(URL);
        WebView webView = webView(controller.get());
        // Pausing pauses the WebView, sends the audio-pause script and turns JavaScript off.
        // Resuming turns JavaScript back on.
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        assertEquals("document.querySelector('audio')?.pause();", shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        controller.resume();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
