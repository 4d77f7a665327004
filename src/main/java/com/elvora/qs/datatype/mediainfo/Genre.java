package com.elvora.qs.datatype.mediainfo;

/**
 * The genre of this media e.g. pop rock jazz blues.
 */
public final class Genre extends StringTag {
}
