package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the season of the media.
 */
public final class Season extends NumberTag {
}
