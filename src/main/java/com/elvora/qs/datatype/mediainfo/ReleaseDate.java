package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the release date of the media.
 */
public final class ReleaseDate extends DateTag {
}
