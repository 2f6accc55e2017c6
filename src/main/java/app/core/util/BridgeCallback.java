/*
 * Only logs each callback's name and data at debug level, and sends nothing on; tests replace it
 * to record the calls.
 */
package app.core.util;

import lib.log.Logger;

/**
 * The Java side of every callback sent to the page.
 */
public class BridgeCallback {
    public void invokeCallback(String func, String data) {
        Logger.debug("BridgeCallback %s: %s", func, data);
    }
}
