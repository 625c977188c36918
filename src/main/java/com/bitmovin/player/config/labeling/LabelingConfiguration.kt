/*
 * Labeling settings; only an optional audio labeler, null when none is set.
 */
package com.bitmovin.player.config.labeling

import com.bitmovin.player.config.Configuration

class LabelingConfiguration : Configuration() {
    var audioLabeler: AudioLabeler? = null
}
