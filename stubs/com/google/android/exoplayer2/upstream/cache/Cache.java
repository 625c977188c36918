// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a store of
// whole resources on disk, each under a key (by default its URI). The stand-in keeps whole files
// instead of the engine's spans.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public interface Cache {
    /** A new, empty file to write the resource for key into; commitFile makes it the resource. */
    File startFile(String key) throws IOException;

    /** Makes file the complete resource for key, replacing an older one. */
    void commitFile(String key, File file) throws IOException;

    /** The complete resource for key, or null when it is not cached. */
    File getCachedFile(String key);

    Set<String> getKeys();

    /** Bytes taken by the cached resources. */
    long getCacheSpace();

    void removeResource(String key);

    void release();
}
