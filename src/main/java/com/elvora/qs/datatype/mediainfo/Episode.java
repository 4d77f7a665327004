package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the episode of the media.
 */
public final class Episode extends NumberTag {
}
