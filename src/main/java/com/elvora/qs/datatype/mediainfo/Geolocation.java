package com.elvora.qs.datatype.mediainfo;

/**
 * A latitude and a longitude.
 */
public final class Geolocation extends StringTag {
}
