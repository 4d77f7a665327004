package com.elvora.qs.datatype.mediainfo;

/**
 * The album if the media is part of an album (e.g. a song).
 */
public final class Album extends StringTag {
}
