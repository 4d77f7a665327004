package com.elvora.qs.datatype.mediainfo;

/**
 * The datetime that the media was created.
 */
public final class CreationDate extends DateTag {
}
