// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the answers
// to a failed load.
package com.google.android.exoplayer2.upstream;

public final class Loader {
    public static final LoadErrorAction RETRY = new LoadErrorAction(LoadErrorAction.RETRY_TYPE);
    public static final LoadErrorAction RETRY_RESET_ERROR_COUNT = new LoadErrorAction(LoadErrorAction.RETRY_RESET_TYPE);
    public static final LoadErrorAction DONT_RETRY = new LoadErrorAction(LoadErrorAction.DONT_RETRY_TYPE);

    /**
     * Cannot be built and loads nothing; the engine's Loader runs loads on its own thread.
     */
    private Loader() {}

    public static final class LoadErrorAction {
        private static final int RETRY_TYPE = 0;
        private static final int RETRY_RESET_TYPE = 1;
        private static final int DONT_RETRY_TYPE = 2;

        private final int type;

        private LoadErrorAction(int type) {
            this.type = type;
        }

        public boolean isRetry() {
            return type != DONT_RETRY_TYPE;
        }
    }
}
