package com.elvora.qs.datatype.mediainfo;

/**
 * Title of the media.
 */
public final class Title extends StringTag {
}
