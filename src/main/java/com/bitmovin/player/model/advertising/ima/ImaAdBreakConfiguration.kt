/*
 * Combines the generic ad break configuration with IMA ad tag settings.
 */
package com.bitmovin.player.model.advertising.ima

import com.bitmovin.player.model.advertising.AdBreakConfiguration

interface ImaAdBreakConfiguration : AdBreakConfiguration, ImaAdTagConfiguration
