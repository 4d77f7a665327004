package com.elvora.qs.datatype.mediainfo;

/**
 * Base for the plain string tags and for DateTag; the no-argument constructor gives null.
 */
public abstract class StringTag extends MetadataTag<String> {
	protected StringTag() { super(null); }

	protected StringTag(final String value) { super(value); }


}
