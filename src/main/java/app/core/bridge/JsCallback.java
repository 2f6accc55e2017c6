/*
 * An interface only: implementers decide how a callback name and its data, or an ad event name,
 * reach the page.
 */
package app.core.bridge;

/**
 * Where Java's results for the page go: a named callback with its data, and ad events.
 */
public interface JsCallback {
    void invokeCallback(String func, String data);

    void adStatsCallback(String event);
}
