package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the episode name of the media.
 */
public final class EpisodeName extends StringTag {
}
