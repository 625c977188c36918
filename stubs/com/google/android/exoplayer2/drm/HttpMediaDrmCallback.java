// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): posts a key
// request's bytes to the license server through an HTTP data source and returns the answer.
package com.google.android.exoplayer2.drm;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.util.UUID;

public class HttpMediaDrmCallback implements MediaDrmCallback {
    private final String defaultLicenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** The request's own license URL wins over the default one. */
    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        String url = request.getLicenseServerUrl();
        if (TextUtils.isEmpty(url)) {
            url = defaultLicenseUrl;
        }
        DataSpec dataSpec = new DataSpec(Uri.parse(url == null ? "" : url), DataSpec.HTTP_METHOD_POST, request.getData());
        if (TextUtils.isEmpty(url)) {
            throw new MediaDrmCallbackException(dataSpec, new IllegalStateException("no license URL"));
        }
        // No request headers are set here; ExoPlayer's callback adds a Content-Type by scheme, a
        // SOAPAction for PlayReady and any key request properties, and follows redirects.
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        preprocessDataSource(dataSource, request.getData());
        try {
            return ParsingLoadable.readAll(dataSource, dataSpec);
        } catch (IOException e) {
            throw new MediaDrmCallbackException(dataSpec, e);
        }
    }

    /** Called with the request body before the data source opens; does nothing by default. */
    protected void preprocessDataSource(HttpDataSource dataSource, byte[] data) {}
}
