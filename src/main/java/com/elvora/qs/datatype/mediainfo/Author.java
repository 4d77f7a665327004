package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the author of the media.
 */
public final class Author extends StringTag {

}
