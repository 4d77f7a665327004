package com.elvora.qs.datatype.mediainfo;

/**
 * For music, the disc number of a multi-disc release.
 */
public final class DiscNumber extends NumberTag {
}
