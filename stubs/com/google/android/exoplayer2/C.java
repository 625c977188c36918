// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// engine's constants that the player library reads.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {
    private C() {}

    public static final long TIME_END_OF_SOURCE = Long.MIN_VALUE;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;
    public static final int LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;
    public static final float PERCENTAGE_UNSET = -1f;

    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int TRACK_TYPE_METADATA = 4;

    public static final int DATA_TYPE_MANIFEST = 4;

    public static final int SELECTION_FLAG_DEFAULT = 1;
    public static final int SELECTION_FLAG_FORCED = 1 << 1;
    public static final int SELECTION_FLAG_AUTOSELECT = 1 << 2;

    /** Track roles, one bit each, as the DASH role scheme names them. */
    public static final int ROLE_FLAG_MAIN = 1;
    public static final int ROLE_FLAG_ALTERNATE = 1 << 1;
    public static final int ROLE_FLAG_SUPPLEMENTARY = 1 << 2;
    public static final int ROLE_FLAG_COMMENTARY = 1 << 3;
    public static final int ROLE_FLAG_DUB = 1 << 4;
    public static final int ROLE_FLAG_EMERGENCY = 1 << 5;
    public static final int ROLE_FLAG_CAPTION = 1 << 6;
    public static final int ROLE_FLAG_SUBTITLE = 1 << 7;
    public static final int ROLE_FLAG_SIGN = 1 << 8;
    public static final int ROLE_FLAG_DESCRIBES_VIDEO = 1 << 9;
    public static final int ROLE_FLAG_TRICK_PLAY = 1 << 14;

    /** The all-zero system id of a common PSSH box, which matches every scheme. */
    public static final UUID UUID_NIL = new UUID(0L, 0L);
    public static final UUID PLAYREADY_UUID = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");

    public static long usToMs(long timeUs) {
        return timeUs == TIME_UNSET || timeUs == TIME_END_OF_SOURCE ? timeUs : timeUs / 1000;
    }

    public static long msToUs(long timeMs) {
        return timeMs == TIME_UNSET || timeMs == TIME_END_OF_SOURCE ? timeMs : timeMs * 1000;
    }
}
