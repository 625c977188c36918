/*
 * Defaults to NONE; @JvmOverloads gives Java a no-argument constructor as well.
 */
package com.bitmovin.player.config.vr

import com.bitmovin.player.config.Configuration

class VRConfiguration @JvmOverloads constructor(var vrContentType: VRContentType = VRContentType.NONE) : Configuration()
