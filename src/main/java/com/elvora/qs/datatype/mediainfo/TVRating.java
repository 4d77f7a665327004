package com.elvora.qs.datatype.mediainfo;

/**
 * A string representing the TV rating.
 */
public final class TVRating extends StringTag {
}
