package com.bitmovin.player.vr

import com.bitmovin.player.api.VrApi
import com.bitmovin.player.core.analytics.AnalyticsCollector

// TEMP body until the VrApi interface lands
internal class VrApiImpl(private val analyticsCollector: AnalyticsCollector) : VrApi
