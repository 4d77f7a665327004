package com.elvora.qs.datatype.mediainfo;

/**
 * Brand of the media.
 */
public final class Studio extends StringTag {
}
