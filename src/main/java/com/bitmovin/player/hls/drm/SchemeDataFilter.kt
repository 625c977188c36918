/*
 * Extracts, in index order, the scheme data entries of a DrmInitData that match a UUID and carry a
 * non-null payload.
 */
package com.bitmovin.player.hls.drm

import com.google.android.exoplayer2.drm.DrmInitData
import com.google.android.exoplayer2.drm.DrmInitData.SchemeData
import java.util.UUID

/**
 * Returns the scheme data of this [DrmInitData] that matches [uuid] and carries data.
 */
internal fun DrmInitData.getSchemeDataForUuid(uuid: UUID): List<SchemeData> {
    return filterSchemeDataByUuid(this, uuid)
}

private fun filterSchemeDataByUuid(
    drmInitData: DrmInitData,
    uuid: UUID,
): List<SchemeData> {
    val foundSchemeData = mutableListOf<SchemeData>()
    for (i in 0 until drmInitData.schemeDataCount) {
        // Entries without data are skipped, so an empty list means no usable match.
        if (drmInitData[i].matches(uuid) && drmInitData[i].data != null) {
            foundSchemeData.add(drmInitData[i])
        }
    }
    return foundSchemeData
}
