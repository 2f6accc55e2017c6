/*
 * Two ad calls: loading an ad for a user, and playing one.
 */
package app.ads.core;

public interface AdInterface {
    void loadAd(String userId, String platform, Boolean needCallback);

    void playAd(String adtype, String platform);
}
