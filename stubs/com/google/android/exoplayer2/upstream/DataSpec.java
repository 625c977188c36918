// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): what a data
// source is to open: a URI, with an HTTP method and body for posts, and a key to cache it under.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/**
 * Unlike the engine's DataSpec, it has no position or length, so it always names a whole resource.
 */
public final class DataSpec {
    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;

    public final Uri uri;
    public final int httpMethod;
    /** The body of a post, else null. */
    public final byte[] httpBody;
    /** The key to cache the data under; null means the URI's text. */
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, HTTP_METHOD_GET, null, null);
    }

    public DataSpec(Uri uri, int httpMethod, byte[] httpBody) {
        this(uri, httpMethod, httpBody, null);
    }

    public DataSpec(Uri uri, int httpMethod, byte[] httpBody, String key) {
        this.uri = uri;
        this.httpMethod = httpMethod;
        this.httpBody = httpBody;
        this.key = key;
    }
}
