package com.elvora.qs.datatype.mediainfo;

/**
 * Name of location where the media exists.
 */
public final class LocationName extends StringTag {
}
