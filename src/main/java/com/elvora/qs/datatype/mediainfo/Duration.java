package com.elvora.qs.datatype.mediainfo;

/**
 * The number seconds corresponding to the track duration.
 */
public final class Duration extends NumberTag {
}
