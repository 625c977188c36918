/*
 * Parses a string into an Android Uri. Uri.parse does not validate, so malformed input still gives
 * a Uri.
 */
package com.bitmovin.player.util

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)
