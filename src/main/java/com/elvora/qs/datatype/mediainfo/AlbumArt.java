package com.elvora.qs.datatype.mediainfo;

/**
 * The full sized album image formatted in ImageTag.
 */
public final class AlbumArt extends ImageTag {
}
