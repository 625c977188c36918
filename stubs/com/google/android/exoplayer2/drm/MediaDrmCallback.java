// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): gets
// licenses for key requests.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public interface MediaDrmCallback {
    /**
     * ExoPlayer's interface also has executeProvisionRequest; this stub has only the key request.
     */
    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException;
}
