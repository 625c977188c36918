// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): makes the
// one loader that a period's loaders are combined into.
package com.google.android.exoplayer2.source;

public interface CompositeSequenceableLoaderFactory {
    CompositeSequenceableLoaderFactory DEFAULT = CompositeSequenceableLoader::new;

    SequenceableLoader createCompositeSequenceableLoader(SequenceableLoader... loaders);
}
