package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing the width in pixels of the media.
 */
public final class Width extends NumberTag {
}
