// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// stand-in's own plain HTTP GET (java.net), with which its sources load manifests and its download
// manager downloads media. Not part of the engine's API.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HttpFetcher {
    /** Told how many bytes of how many (-1 when unknown) have arrived. */
    public interface ProgressListener {
        void onProgress(long bytesLoaded, long contentLength);
    }

    private HttpFetcher() {}

    public static byte[] fetch(Uri uri) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fetch(uri, out, null, null);
        return out.toByteArray();
    }

    /**
     * Writes the body at uri to out. Stops with an InterruptedIOException when cancelled is set;
     * throws an IOException for an answer other than 2xx.
     */
    public static long fetch(Uri uri, OutputStream out, ProgressListener listener, AtomicBoolean cancelled)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            long contentLength = connection.getContentLengthLong();
            long loaded = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = connection.getInputStream()) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled != null && cancelled.get()) {
                        throw new java.io.InterruptedIOException("cancelled");
                    }
                    out.write(buffer, 0, read);
                    loaded += read;
                    if (listener != null) {
                        listener.onProgress(loaded, contentLength);
                    }
                }
            }
            return loaded;
        } finally {
            connection.disconnect();
        }
    }
}
