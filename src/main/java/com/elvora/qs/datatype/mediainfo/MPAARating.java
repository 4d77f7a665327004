package com.elvora.qs.datatype.mediainfo;

/**
 * The movie rating.
 */
public final class MPAARating extends StringTag {
}
