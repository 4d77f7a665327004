/*
 * Generic base for one metadata item. It pairs a typed value with a name taken from its runtime
 * class.
 */
package com.elvora.qs.datatype.mediainfo;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.elvora.qs.datatype.Base;

/**
 * Abstract base class for the messages used to construct Metadata.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.CUSTOM,
    property = "$type",
    include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(MetadataTagTypeIdResolver.class)
public abstract class MetadataTag<V> extends Base {
	/**
	 * Final, and assigned only by the constructor.
	 */
	public final V value;

	protected MetadataTag(final V value) { this.value = value; }

	/**
	 * For example, an Album instance returns "Album". Metadata.getMetadata matches on this value.
	 */
	public final String tagName() { return this.getClass().getSimpleName(); }
}
