// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): several
// loaders seen as one. Its buffer ends where the first of its loaders' ends, and starts where the
// last of their starts is.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;

public class CompositeSequenceableLoader implements SequenceableLoader {
    protected final SequenceableLoader[] loaders;

    public CompositeSequenceableLoader(SequenceableLoader[] loaders) {
        this.loaders = loaders;
    }

    @Override
    public long getBufferedPositionUs() {
        long bufferedPositionUs = Long.MAX_VALUE;
        for (SequenceableLoader loader : loaders) {
            long loaderBufferedPositionUs = loader.getBufferedPositionUs();
            if (loaderBufferedPositionUs != C.TIME_END_OF_SOURCE) {
                bufferedPositionUs = Math.min(bufferedPositionUs, loaderBufferedPositionUs);
            }
        }
        return bufferedPositionUs == Long.MAX_VALUE ? C.TIME_END_OF_SOURCE : bufferedPositionUs;
    }

    @Override
    public long getBufferStartPositionUs() {
        long startPositionUs = 0;
        for (SequenceableLoader loader : loaders) {
            startPositionUs = Math.max(startPositionUs, loader.getBufferStartPositionUs());
        }
        return startPositionUs;
    }

    /** Loads the next chunk of each loader that is furthest behind. */
    @Override
    public boolean continueLoading(long positionUs) {
        // This makes one pass and picks loaders by buffered position; ExoPlayer's composite loader
        // picks them by next load position, or by being behind positionUs, and repeats until no
        // loader makes progress.
        long bufferedPositionUs = getBufferedPositionUs();
        boolean loaded = false;
        for (SequenceableLoader loader : loaders) {
            long loaderBufferedPositionUs = loader.getBufferedPositionUs();
            if (loaderBufferedPositionUs != C.TIME_END_OF_SOURCE && loaderBufferedPositionUs <= bufferedPositionUs) {
                loaded |= loader.continueLoading(positionUs);
            }
        }
        return loaded;
    }

    @Override
    public void reevaluateBuffer(long positionUs) {
        for (SequenceableLoader loader : loaders) {
            loader.reevaluateBuffer(positionUs);
        }
    }
}
