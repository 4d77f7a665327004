package com.elvora.qs.datatype.mediainfo;

/**
 * The full sized program image formatted in ImageTag.
 */
public final class ProgramArt extends ImageTag {
}
