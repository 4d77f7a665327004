/*
 * Abstract string-valued tag that the date tag classes extend, carrying dates as text.
 */
package com.elvora.qs.datatype.mediainfo;

public abstract class DateTag extends StringTag {
}
