/*
 * The name and version of an ad system, each of which may be null.
 */
package com.bitmovin.player.model.advertising

data class AdSystem(val name: String?, val version: String?)
