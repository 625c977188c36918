// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a DRM scheme
// or device that cannot be used.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    public static final int REASON_INSTANTIATION_ERROR = 2;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        super("unsupported DRM, reason " + reason);
        this.reason = reason;
    }
}
