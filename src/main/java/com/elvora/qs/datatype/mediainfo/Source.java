package com.elvora.qs.datatype.mediainfo;

/**
 * Representation of the source of the media.
 */
public final class Source extends StringTag {
}
