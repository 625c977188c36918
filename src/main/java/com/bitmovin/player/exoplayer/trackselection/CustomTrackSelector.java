/*
 * Runs the default track selection, then lets an optional resolver swap each renderer's chosen
 * track for another in the same group. Without a resolver the default result is returned
 * unchanged. A resolver can be set, or cleared with null, at any time and applies from the next
 * selection pass.
 */
package com.bitmovin.player.exoplayer.trackselection;

import com.bitmovin.player.exoplayer.trackselection.CustomTrackSelection.TrackIndexResolver;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * The player's track selector: the default selection, whose tracks a resolver may redirect.
 */
public class CustomTrackSelector extends DefaultTrackSelector {
    private TrackIndexResolver trackIndexResolver;

    public CustomTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        super(trackSelectionFactory);
    }

    public void setTrackIndexResolver(TrackIndexResolver trackIndexResolver) {
        this.trackIndexResolver = trackIndexResolver;
    }

    @Override
    protected TrackSelection[] selectTracks(MappedTrackInfo info) {
        TrackSelection[] selections = super.selectTracks(info);
        // Read once, so every renderer in this pass uses the same resolver even if
        // setTrackIndexResolver is called meanwhile.
        TrackIndexResolver resolver = trackIndexResolver;
        if (resolver == null) {
            return selections;
        }
        for (int i = 0; i < selections.length; i++) {
            TrackSelection selection = selections[i];
            // A renderer with no selection is left as null.
            if (selection == null) {
                continue;
            }
            TrackGroup group = selection.getTrackGroup();
            int target = -1;
            for (int j = 0; j < group.length; j++) {
                // Matches by reference, so only the group's own Format object counts; if it
                // appears at several indices, the last one wins, and with no match target stays -1
                // and the selection is kept.
                if (group.getFormat(j) == selection.getSelectedFormat()) {
                    target = j;
                }
            }
            int resolved = target < 0 ? -1 : resolver.resolveIndex(group, target, target);
            // Example: selected format at index 2 and the resolver returns 0, so this renderer
            // gets a new selection on the same group at index 0; a return of -1 keeps the default
            // one.
            if (resolved >= 0) {
                selections[i] = new AdaptiveTrackSelection(group, resolved);
            }
        }
        return selections;
    }
}
