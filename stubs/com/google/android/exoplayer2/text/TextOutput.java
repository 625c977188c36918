// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): receives the
// subtitle cues to show.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {
    void onCues(List<Cue> cues);
}
