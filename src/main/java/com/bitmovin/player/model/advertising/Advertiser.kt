/*
 * The optional name and id of the advertiser behind an ad.
 */
package com.bitmovin.player.model.advertising

data class Advertiser(val name: String?, val id: String?)
