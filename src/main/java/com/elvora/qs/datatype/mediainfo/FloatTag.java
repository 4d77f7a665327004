/*
 * Abstract base for tags whose value is a Double, which may be null.
 */
package com.elvora.qs.datatype.mediainfo;

public abstract class FloatTag extends MetadataTag<Double> {
	protected FloatTag() { super(null); }

	protected FloatTag(final Double value) { super(value); }


}
