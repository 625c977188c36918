package com.bitmovin.player.core.deficiency

/**
 * The deficiency service under the package the player's definitions name.
 */
typealias DeficiencyService = com.bitmovin.player.services.deficiency.DeficiencyService
