package com.elvora.qs.datatype.mediainfo;

/**
 * The theme of this media e.g. terror erotic action.
 */
public final class Theme extends StringTag {
}
