// Stand-in for the Cast framework (not served here): an audio, video or text track of cast media.
package com.google.android.gms.cast;

public class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    private final long id;
    private final int type;
    private String contentId;
    private String contentType;
    private String name;
    private String language;

    private MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public static class Builder {
        private final MediaTrack track;

        /**
         * The type goes unchecked here; the Cast SDK's builder throws IllegalArgumentException for
         * a type outside its track types.
         */
        public Builder(long id, int type) {
            track = new MediaTrack(id, type);
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setContentType(String contentType) {
            track.contentType = contentType;
            return this;
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
