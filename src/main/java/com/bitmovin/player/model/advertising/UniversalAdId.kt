/*
 * A universal ad id: a registry name and a value, both required strings.
 */
package com.bitmovin.player.model.advertising

data class UniversalAdId(val idRegistry: String, val value: String)
