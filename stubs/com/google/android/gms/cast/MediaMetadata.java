// Stand-in for the Cast framework (not served here): title, description and images of a media item.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;

    private final int mediaType;
    private final Map<String, String> strings = new HashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void putString(String key, String value) {
        // Any key is stored here; the Cast SDK throws IllegalArgumentException for an empty key or
        // a non-string key type.
        strings.put(key, value);
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    public List<WebImage> getImages() {
        return images;
    }
}
