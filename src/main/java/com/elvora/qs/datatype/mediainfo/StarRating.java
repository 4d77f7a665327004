package com.elvora.qs.datatype.mediainfo;

/**
 * The number of stars as described by a string.
 */
public final class StarRating extends StringTag {
}
