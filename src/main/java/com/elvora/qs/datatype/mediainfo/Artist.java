package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the artist of the media. For music, the name of the performing artist.
 */
public final class Artist extends StringTag {
}
