package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the media type of the media.
 */
public final class MediaType extends StringTag {
}
