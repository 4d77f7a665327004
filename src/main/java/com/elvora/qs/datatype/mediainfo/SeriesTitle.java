package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the title of the series of the media.
 */
public final class SeriesTitle extends StringTag {
}
