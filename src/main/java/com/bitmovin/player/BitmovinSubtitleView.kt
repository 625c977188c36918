/*
 * Connects a BitmovinPlayer's cue events to an inner ExoPlayer SubtitleView, which does the actual
 * drawing. When a cue enters, it is converted and stored in a map keyed by the original Bitmovin
 * cue. When it exits, it is removed, and after either change the full set of converted cues is
 * pushed to the inner view. Loading or unloading a source clears both the map and the display, and
 * a player error detaches the player through setPlayer(null). The styling overrides simply forward
 * to the inner view.
 */
package com.bitmovin.player

import android.content.Context
import android.util.AttributeSet
import com.bitmovin.player.api.event.listener.OnCueEnterListener
import com.bitmovin.player.api.event.listener.OnCueExitListener
import com.bitmovin.player.api.event.listener.OnErrorListener
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener
import com.bitmovin.player.config.track.Cue
import com.bitmovin.player.util.subtitles.ConversionUtils
import com.google.android.exoplayer2.text.CaptionStyleCompat
import com.google.android.exoplayer2.ui.SubtitleView

/**
 * A SubtitleView supporting captions from a BitmovinPlayer instance.
 */
class BitmovinSubtitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SubtitleRendererView(context, attrs) {
    // BitmovinSubtitleView is actually an empty container.
    // The actual rendering is done by ExoPlayer's SubtitleView.
    private val subtitleView: SubtitleView = SubtitleViewUtil.createSubtitleView(context, attrs)

    /**
     * Keying by the Bitmovin cue lets an exit event find its converted cue. An enter for an equal
     * cue replaces the existing entry instead of adding a second one.
     */
    private val activeCues = mutableMapOf<Cue, com.google.android.exoplayer2.text.Cue>()
        private val cueEnterListener: OnCueEnterListener = OnCueEnterListener { addCue(it.cue) }
        private val cueExitListener: OnCueExitListener = OnCueExitListener { removeCue(it.cue) }
        /**
         * Detaching through setPlayer unregisters all five listeners and clears any cues still
         * shown.
         */
        private val errorListener: OnErrorListener = OnErrorListener { setPlayer(null) }
        private val sourceUnloadedListener: OnSourceUnloadedListener = OnSourceUnloadedListener { clearCues() }
        private val sourceLoadListener: OnSourceLoadListener = OnSourceLoadListener { clearCues() }

    init {
        SubtitleViewUtil.attachSubtitleView(this, subtitleView)
    }

    /**
     * Sets the BitmovinPlayer to show subtitles over. This listens for CueEnter and CueExit
     * events.
     * @param player BitmovinPlayer instance that will emit cue events
     */
    override fun setPlayer(player: BitmovinPlayer?) {
        // The previous player's listeners are removed first, so after a swap, or after passing the
        // same player again, each listener is registered with only the current player.
        currentPlayer?.run {
            removeEventListener(cueExitListener)
            removeEventListener(cueEnterListener)
            removeEventListener(sourceLoadListener)
            removeEventListener(sourceUnloadedListener)
            removeEventListener(errorListener)
        }

        // The old player will send no exit events for its current cues, so they would otherwise
        // stay on screen.
        clearCues()

        if (player == null) {
            currentPlayer = null
        } else {
            player.addEventListener(cueExitListener)
            player.addEventListener(cueEnterListener)
            player.addEventListener(sourceLoadListener)
            player.addEventListener(sourceUnloadedListener)
            player.addEventListener(errorListener)
            currentPlayer = player
        }
    }

    /**
     * Only setPlayer assigns this. Null means no listeners are registered anywhere.
     */
    private var currentPlayer: BitmovinPlayer? = null

    /* Proxy methods to control the behavior of the inner, rendering SubtitleView. */
    override fun setApplyEmbeddedStyles(applyEmbeddedStyles: Boolean) {
        subtitleView.setApplyEmbeddedStyles(applyEmbeddedStyles)
    }

    override fun setApplyEmbeddedFontSizes(applyEmbeddedFontSizes: Boolean) {
        subtitleView.setApplyEmbeddedFontSizes(applyEmbeddedFontSizes)
    }

    override fun setStyle(style: CaptionStyleCompat) {
        subtitleView.setStyle(style)
    }

    override fun setBottomPaddingFraction(bottomPaddingFraction: Float) {
        subtitleView.setBottomPaddingFraction(bottomPaddingFraction)
    }

    override fun setFractionalTextSize(fractionOfHeight: Float) {
        subtitleView.setFractionalTextSize(fractionOfHeight)
    }

    override fun setFractionalTextSize(fractionOfHeight: Float, ignorePadding: Boolean) {
        subtitleView.setFractionalTextSize(fractionOfHeight, ignorePadding)
    }

    override fun setFixedTextSize(unit: Int, size: Float) {
        subtitleView.setFixedTextSize(unit, size)
    }

    override fun setUserDefaultStyle() {
        subtitleView.setUserDefaultStyle()
    }

    override fun setUserDefaultTextSize() {
        subtitleView.setUserDefaultTextSize()
    }

    /**
     * Clears all active subtitles from the renderer.
     */
    private fun clearCues() {
        // Emptying the map stops later refreshes from bringing back cues from the previous source.
        activeCues.clear()
        subtitleView.setCues(null)
    }

    private fun removeCue(cue: Cue) {
        activeCues.remove(cue)
        refreshCues()
    }

    private fun addCue(cue: Cue) {
        // Each cue is converted once, when it enters, and refreshCues reuses the stored result.
        activeCues[cue] = ConversionUtils.createExoPlayerCueFromBitmovinCue(cue)
        refreshCues()
    }

    private fun refreshCues() {
        // mutableMapOf keeps insertion order, so cues are passed in the order they entered. For
        // example, if A enters, then B enters, then A exits, the view receives [B].
        subtitleView.setCues(activeCues.values.toMutableList())
    }
}
