package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the original air date of the media.
 */
public final class OriginalAirDate extends DateTag {
}
