// Stand-in for the ads SDK's loader: fetches the ad tag of a request (a VAST file) on a background
// thread and reports, on the main thread, either the loaded linear ad through an AdsManager or an
// ad error when the tag can't be loaded or holds no linear ad.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    /** The SDK's codes for a tag that fails to load and for a tag without a playable ad. */
    static final int VAST_LOAD_TIMEOUT = 301;
    static final int VAST_EMPTY_RESPONSE = 1009;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void release() {
        loadedListeners.clear();
        errorListeners.clear();
    }

    public void requestAds(AdsRequest request) {
        String tag = request.getAdTagUrl();
        new Thread(() -> {
            String vast;
            try {
                vast = fetch(tag);
            } catch (Exception e) {
                reportError(VAST_LOAD_TIMEOUT, "Failed to load the ad tag " + tag + ": " + e);
                return;
            }
            Ad ad = parse(vast);
            if (ad == null) {
                reportError(VAST_EMPTY_RESPONSE, "No linear ad in the ad tag " + tag);
                return;
            }
            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(ad));
            mainHandler.post(() -> {
                for (AdsLoadedListener listener : loadedListeners) listener.onAdsManagerLoaded(event);
            });
        }, "AdsLoader").start();
    }

    private void reportError(int code, String message) {
        AdErrorEvent event = new AdErrorEvent(new AdError(code, message));
        mainHandler.post(() -> {
            for (AdErrorEvent.AdErrorListener listener : errorListeners) listener.onAdError(event);
        });
    }

    private static String fetch(String tag) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(tag).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The first linear ad of a VAST document, or null. */
    private static Ad parse(String vast) {
        // Each lookup takes the first match anywhere in the text, so the duration, media file, id
        // and title may come from different ads. A wrapper tag, which IMA follows to its inline
        // ad, has no MediaFile and so ends in the empty-response error here.
        String duration = element(vast, "Duration");
        String mediaFile = element(vast, "MediaFile");
        if (duration == null || mediaFile == null) return null;
        String[] parts = duration.split(":");
        if (parts.length != 3) return null;
        double seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
        Matcher id = Pattern.compile("<Ad\\s[^>]*id=\"([^\"]*)\"").matcher(vast);
        return new Ad(id.find() ? id.group(1) : null, element(vast, "AdTitle"), seconds, mediaFile,
                element(vast, "ClickThrough"));
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + "(\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!matcher.find()) return null;
        return matcher.group(2).replace("<![CDATA[", "").replace("]]>", "").trim();
    }
}
