/*
 * Sends play of a scheduled ad to the player registered for its source type. Every other control
 * call goes to all registered players in map order. isAd is true if any player reports an ad.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.config.advertising.AdSourceType

internal class AdPlayerRouter(private val players: Map<AdSourceType, AdPlayer>) :
    AdPlayer {
    override fun play(scheduledAdItem: ScheduledAdItem) {
        val player = players[scheduledAdItem.getSourceType()]
        // An unregistered type is only logged, so the ad is never played and no error is raised.
        if (player == null) {
            logger.error("no ad player registered for ad type ${scheduledAdItem.getSourceType()}")
        } else {
            player.play(scheduledAdItem)
        }
    }

    override fun isAd(): Boolean {
        return players.values.any { player -> player.isAd() }
    }

    override fun pause() {
        for (player in players.values) {
            player.pause()
        }
    }

    override fun play() {
        for (player in players.values) {
            player.play()
        }
    }

    override fun release() {
        for (player in players.values) {
            player.release()
        }
    }

    override fun skipCurrentAd() {
        for (player in players.values) {
            player.skipCurrentAd()
        }
    }

    override fun stop() {
        for (player in players.values) {
            player.stop()
        }
    }
}
