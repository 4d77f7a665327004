package com.elvora.qs.datatype.mediainfo;

/**
 * Holds an Integer; the no-argument constructor leaves the value null.
 */
public abstract class NumberTag extends MetadataTag<Integer> {
	protected NumberTag() { super(null); }

	protected NumberTag(final Integer value) { super(value); }
}
