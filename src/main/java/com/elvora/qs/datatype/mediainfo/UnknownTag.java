package com.elvora.qs.datatype.mediainfo;

/**
 * Unknown pieces of media metadata
 */
public final class UnknownTag extends MetadataTag<Object> {
	/**
	 * The only constructor, and private; it leaves value null.
	 */
	private UnknownTag() {
		super(null);
	}

}
