package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the album artist of the media.
 */
public final class AlbumArtist extends StringTag {
}
