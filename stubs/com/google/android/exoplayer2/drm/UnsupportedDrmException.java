package com.google.android.exoplayer2.drm;

/**
 * Stand-in for the media engine's exception for a DRM scheme it cannot handle (the engine is not
 * served here). Only the reasons the project names are kept.
 */
public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public static final int REASON_INSTANTIATION_ERROR = 2;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
