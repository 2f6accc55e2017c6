/*
 * Robolectric tests that drive the web view's client callbacks directly, each starting from the
 * MainActivity that launch() returns and feeding in hand-built requests. They check four things.
 * Bundled game pages come back as responses with an open CORS header, while unknown files return
 * null and go to the network. Same-origin links reload the view and foreign links fire a VIEW
 * intent. Only an HTTP error for the loaded URL opens the error dialog. Page start and finish are
 * logged as reported events.
 */
package com.prilarel.minigame;

import static com.prilarel.minigame.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class X5WebViewTest {

    /**
     * Builds a main-frame GET request with no headers, so that the URL is the only thing these
     * tests vary.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void bundledGameFilesAreServedFromAssetsAndOthersGoToTheNetwork() throws Exception {
        X5WebView webView = launch().webView;
        // The request carries the query string ?v=2, so a served index.html shows that the
        // bundled-file lookup ignores the query.
        WebResourceResponse page = webView.webViewClient.shouldInterceptRequest(webView,
                request("https://minigame.example/hamster/android/index.html?v=2"));
        assertEquals("text/html", page.getMimeType());
        assertEquals("*", page.getResponseHeaders().get("Access-Control-Allow-Origin"));
        // Reads the whole body, which checks that the page content itself is served and not only
        // its headers.
        String html = new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("window.wkbridge"));

        // A null from shouldInterceptRequest tells the WebView to fetch the resource itself, so a
        // file missing from the bundle falls through to the network.
        assertNull(webView.webViewClient.shouldInterceptRequest(webView,
                request("https://minigame.example/hamster/android/missing.png")));
    }

    @Test
    public void linksOfTheEntryOriginLoadInTheViewOthersOpenABrowser() {
        MainActivity activity = launch();
        X5WebView webView = activity.webView;
        // rank.html lies outside the android folder but has the same scheme and host, so it is
        // loaded in this view rather than handed to a browser.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "https://minigame.example/hamster/rank.html"));
        assertEquals("https://minigame.example/hamster/rank.html", shadowOf(webView).getLastLoadedUrl());

        // This also returns true, because the client handles a foreign link by starting another
        // activity instead of letting the WebView navigate.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "https://other.example/news"));
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/news", browser.getDataString());
        // The last loaded URL is unchanged, which proves the foreign link was never loaded into
        // the view.
        assertEquals("https://minigame.example/hamster/rank.html", shadowOf(webView).getLastLoadedUrl());

        // no browser installed: logged, nothing thrown
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "https://other.example/news"));
    }

    @Test
    public void anHttpErrorOfTheLoadedPageShowsTheErrorDialogOthersTakeTheDefaultPath() {
        X5WebView webView = launch().webView;
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found",
                Collections.<String, String>emptyMap(), new ByteArrayInputStream(new byte[0]));
        // The helper marks every request as main-frame, so this case shows that the dialog depends
        // on the URL matching loadedUrl and not on the frame flag.
        webView.webViewClient.onReceivedHttpError(webView, request("https://minigame.example/hamster/android/a.png"), notFound);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The request for loadedUrl itself triggers the dialog, and its message carries the status
        // code, 404 here.
        webView.webViewClient.onReceivedHttpError(webView, request(webView.loadedUrl), notFound);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("RECEIVED_HTTP_ERROR 404"));
    }

    @Test
    public void pageStartAndFinishAreReported() {
        X5WebView webView = launch().webView;
        // Clears the log so that only events from the two calls below are counted, not any that
        // launch() already logged.
        ShadowLog.clear();
        webView.webViewClient.onPageStarted(webView, webView.loadedUrl, null);
        webView.webViewClient.onPageFinished(webView, webView.loadedUrl);
        StringBuilder log = new StringBuilder();
        // Each message is joined with a trailing newline, so the contains checks below only match
        // messages that end exactly at the event name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(lib.log.Logger.TAG)) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString(), log.toString().contains("report event startLoadIndex\n"));
        assertTrue(log.toString(), log.toString().contains("report event finishLoadIndex\n"));
    }
}
