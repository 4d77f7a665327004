package com.elvora.qs.datatype.mediainfo;

/**
 * Name of the broadcast station
 */
public final class StationName extends StringTag {
}
