/*
 * Parcel booleans travel as one byte: writing gives 1 or 0, reading treats only 1 as true.
 */
@file:JvmName("DRMConfigurationKt")

package com.bitmovin.player.config.drm

import android.os.Parcel

internal fun Parcel.readBooleanFromByte(): Boolean {
    return this.readByte() == 1.toByte()
}

internal fun Parcel.writeBooleanAsByte(value: Boolean) {
    val byte: Byte = if (value) 1 else 0
    this.writeByte(byte)
}
