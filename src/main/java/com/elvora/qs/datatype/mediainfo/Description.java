package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing a description of the media.
 */
public final class Description extends StringTag {
}
