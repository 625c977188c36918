/*
 * Names the kinds of tagged stream segments that StreamTags.getStreamTag looks up.
 */
package com.quanora.Utils;

public enum StreamTagType {
    OPENING_CREDITS,
    END_CREDITS,
    RECAP,
    SPLASH_HOLLY,
}
