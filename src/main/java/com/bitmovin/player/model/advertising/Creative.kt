/*
 * A creative's optional ids and its required universal ad id.
 */
package com.bitmovin.player.model.advertising

data class Creative(val id: String?, val adId: String?, val universalAdId: UniversalAdId)
