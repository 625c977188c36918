// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a DRM
// session, here only its error type.
package com.google.android.exoplayer2.drm;

import java.io.IOException;

public interface DrmSession {
    class DrmSessionException extends IOException {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }
}
