// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a list of
// timed metadata entries.
package com.google.android.exoplayer2.metadata;

import java.util.Arrays;

public final class Metadata {
    public interface Entry {}

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Metadata && Arrays.equals(entries, ((Metadata) o).entries);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(entries);
    }
}
