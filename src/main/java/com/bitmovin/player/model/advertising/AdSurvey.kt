/*
 * The optional survey URI and type of an ad; either may be null.
 */
package com.bitmovin.player.model.advertising

data class AdSurvey(val uri: String?, val type: String?)
