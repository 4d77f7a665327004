package com.elvora.qs.datatype.mediainfo;

/**
 * Metadata for Radio.
 * @see com.elvora.qs.datatype.mediainfo.Metadata
 */
public final class Radio extends Metadata {
	/**
	 * Leaves tag_list null, so any getMetadata lookup returns null.
	 */
	private Radio() { super(null); };

	/**
	 * Constructs a Radio instance from raw messages.
	 * @param tag_list Raw messages to use in the metadata.
	 */
	public Radio(MetadataTag<?>[] tag_list) { super(tag_list);};
}
