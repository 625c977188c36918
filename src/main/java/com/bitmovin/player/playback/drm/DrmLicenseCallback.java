package com.bitmovin.player.playback.drm;

import com.bitmovin.player.exoplayer.upstream.DrmRequestDataSource;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Arrays;
import java.util.UUID;

/**
 * Fetches DRM licenses over HTTP like its parent, letting an optional interceptor rewrite the
 * request bytes before sending and the response bytes after. It also passes the request body to
 * any DrmRequestDataSource before use.
 */
public class DrmLicenseCallback extends HttpMediaDrmCallback {
    /**
     * Each method receives raw bytes and returns the bytes to use; returning the input unchanged
     * leaves that direction as it was.
     */
    public interface LicenseInterceptor {
        byte[] transformRequest(byte[] data);
        byte[] transformResponse(byte[] data);
    }

    private LicenseInterceptor interceptor;

    public DrmLicenseCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory) {
        super(defaultUrl, dataSourceFactory);
    }

    public void setInterceptor(LicenseInterceptor interceptor) {
        // Setting null turns interception off for both the request and the response.
        this.interceptor = interceptor;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        if (interceptor != null) {
            // A new KeyRequest is built only when the transformed bytes differ in content, and it
            // keeps the original server URL and init data.
            byte[] transformed = interceptor.transformRequest(request.getData());
            if (!Arrays.equals(transformed, request.getData())) {
                request = new ExoMediaDrm.KeyRequest(transformed, request.getLicenseServerUrl(), request.getInitData());
            }
        }

        byte[] response = super.executeKeyRequest(uuid, request);

        if (interceptor != null) {
            return interceptor.transformResponse(response);
        }

        return response;
    }

    @Override
    protected void preprocessDataSource(HttpDataSource source, byte[] data) {
        // Other data source types are left unchanged.
        if (source instanceof DrmRequestDataSource) {
            DrmRequestDataSource wrapper = (DrmRequestDataSource) source;
            wrapper.setRequestData(data);
        }
    }
}
