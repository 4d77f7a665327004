package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the year of the media.
 */
public final class Year extends NumberTag {
}
