/*
 * A WebView that configures itself when built and routes loading. Pages on the entry URL's scheme,
 * host and port stay in the view, other links open in an outside app, and requests under a fixed
 * prefix are served from the web folder in the app's assets. loadUrl records the last requested
 * URL, so HTTP errors on that page, and only that page, raise MainActivity's restart dialog. Page
 * start and finish are reported through GameUtils.reportEvent. It relies on MainActivity.instance
 * for the entry URL and the error dialog.
 */
package com.prilarel.minigame;

import app.core.util.GameUtils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lib.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class X5WebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        // webViewClient is a field initializer, so it already exists when the constructor body
        // assigns it, before the settings are applied.
        super(context, attrs);
        // 设置相关交互监听
        this.setWebViewClient(webViewClient);
        configureSettings();
    }

    /**
     * Set by every loadUrl call through this class, including the ones made from
     * shouldOverrideUrlLoading, and compared in onReceivedHttpError.
     */
    public String loadedUrl;


    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        this.loadedUrl = url;
    }

    /**
     * Same origin means equal scheme and host, ignoring case, and an equal port. Uri.getPort
     * returns -1 when no port is written, so an address with :443 spelled out does not match one
     * without it. With no activity or no URL the answer is false, which sends the link outside.
     */
    private boolean isEntryOrigin(String url) {
        if (null == MainActivity.instance || null == url) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri entry = Uri.parse(GameUtils.getEntryUrl(MainActivity.instance));
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(entry.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(entry.getHost())
                && target.getPort() == entry.getPort();
    }

    public WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            Logger.debug("doUpdateVisitedHistory %s %b", url, isReload);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.debug("console override url loading: %s", url);
            if (isEntryOrigin(url)) {
                webView.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.debug("no activity to open url: %s", url);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            Logger.debug("console onPageStarted: %s", url);
            super.onPageStarted(webView, url, bitmap);
            GameUtils.reportEvent(getContext(), "startLoadIndex");
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Logger.debug("console onPageFinished: %s", url);
            super.onPageFinished(webView, url);
            GameUtils.reportEvent(getContext(), "finishLoadIndex");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Logger.debug("console shouldInterceptRequest: %s", request.getUrl().toString());
            // URLs under the fixed game prefix are mapped to assets: the prefix becomes web and
            // the query is dropped, so the prefix followed by /img/a.png?v=3 opens the asset
            // web/img/a.png.
            if (url.startsWith("https://minigame.example/hamster/android")) {
                Logger.debug("console yes shouldInterceptRequest: %s", request.getUrl().toString());
                String path = url.replace("https://minigame.example/hamster/android", "web").split("\\?")[0];
                try {
                    InputStream resourceStream = getResources().getAssets().open(path);
                    // The MIME type comes from the extension only, with octet-stream as the
                    // fallback; .atlas files are served as JSON.
                    String mimeType = "application/octet-stream";
                    if (path.endsWith(".png")) {
                        mimeType = "image/png";
                    } else if (path.endsWith(".atlas") || path.endsWith(".json")) {
                        mimeType = "application/json";
                    } else if (path.endsWith(".jpg")) {
                        mimeType = "image/jpg";
                    } else if (path.endsWith(".webp")) {
                        mimeType = "image/webp";
                    } else if (path.endsWith(".js")) {
                        mimeType = "text/javascript";
                    } else if (path.endsWith(".css")) {
                        mimeType = "text/css";
                    } else if (path.endsWith(".html")) {
                        mimeType = "text/html";
                    }
                    WebResourceResponse out = new WebResourceResponse(mimeType, "UTF-8", resourceStream);
                    Map<String, String> headers = new HashMap<>();
                    // The wildcard CORS header lets pages on the remote origin read these asset
                    // responses as if the server had sent them.
                    headers.put("Access-Control-Allow-Origin", "*");
                    headers.put("Content-Type", mimeType);
                    out.setResponseHeaders(headers);
                    Logger.info("load %s from native apk", request.getUrl().toString());
                    return out;
                } catch (FileNotFoundException e) {
                    // 如果找不到assets内的文件,则直接通过网络request下载
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached when the prefix does not match or the asset is missing or unreadable, so the
            // request goes to the network as usual.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
            // Only an error on the URL last passed to loadUrl opens the restart dialog, with the
            // status code placed into the message; errors on images or scripts get the default
            // handling.
            if (request.getUrl() != null && request.getUrl().toString().equals(loadedUrl)) {
                Logger.debug("onReceivedHttpError CODE: %s", error.getStatusCode());
                MainActivity.instance.HttpErrorHandle(String.format(getResources().getString(R.string.network_not_connect_with_error), "RECEIVED_HTTP_ERROR", error.getStatusCode()));
            } else {
                super.onReceivedHttpError(view, request, error);
            }

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.debug("onLoadResource %s", url);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureSettings() {
        // The package name and version code feed the user agent; if the package lookup fails, the
        // version stays 0 and the package becomes unknown.
        String packageName = "";
        int versionCode = 0;
        try {
            PackageManager packageManager = getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageName = "unknown";
        }
        WebSettings webSetting = this.getSettings();
        // 设置与JS交互的权限
        webSetting.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置允许访问文件数据
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 关闭缩放
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(false);
        webSetting.setSupportMultipleWindows(false);
        // 设置缓存
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // 开启定位
        webSetting.setGeolocationEnabled(true);

        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The agent is extended twice: this first append is read back and then wrapped with
        // package, channel, game, device and version tokens, so conchWebview and fvmini appear
        // twice. Example with version 12: the default agent, then conchWebview fvmini/12, then the
        // package, channel, game and device tokens, ending in fvmini/12 version/12.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " conchWebview fvmini/" + versionCode);
        String web_setting_original_user_agent = webSetting.getUserAgentString();
        String useragent = String.format("%s package/%s channel/%s game/%s device/%s conchWebview taptap fvmini/%s version/%s", web_setting_original_user_agent, GameUtils.encode(packageName), "longrui", "hamster", GameUtils.getDeviceId(getContext()), versionCode, versionCode);
        Logger.debug("useragent: %s", useragent);
        webSetting.setUserAgentString(useragent);
        webSetting.setMediaPlaybackRequiresUserGesture(false);//设置自动播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //解决https和http混合加载的问题
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 滚动条显示规则设置
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        // This static setting applies to every WebView in the process, so remote debugging of web
        // contents is switched off for all of them.
        WebView.setWebContentsDebuggingEnabled(false);
    }
}
