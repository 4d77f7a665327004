package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the height in pixels of the media.
 */
public final class Height extends NumberTag {
}
