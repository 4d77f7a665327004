package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the air date of the media.
 */
public final class AirDate extends DateTag {
}
