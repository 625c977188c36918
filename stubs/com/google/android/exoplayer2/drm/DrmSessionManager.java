// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): hands DRM
// sessions to the renderers. The stand-in decodes nothing, so no session is ever asked for.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager {
    /** For content without DRM. */
    DrmSessionManager DUMMY = new DrmSessionManager() {};
}
