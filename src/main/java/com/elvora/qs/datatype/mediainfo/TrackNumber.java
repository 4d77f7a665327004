package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the track number of the media
 */
public final class TrackNumber extends NumberTag {
}
