package com.elvora.qs.datatype.mediainfo;

/**
 * For music, if the composer of the piece performed is known and distinct from the artist.
 */
public final class Composer extends StringTag {
}
