package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the start time of the media.
 */
public final class StartTime extends DateTag {
}
