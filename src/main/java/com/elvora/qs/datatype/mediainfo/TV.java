package com.elvora.qs.datatype.mediainfo;

/**
 * Metadata for TV.
 * @see com.elvora.qs.datatype.mediainfo.Metadata
 */
public final class TV extends Metadata {
	/**
	 * Leaves tag_list null, for which getMetadata returns null.
	 */
	private TV() { super(null); };

	/**
	 * Constructs a TV instance from raw messages.
	 * @param tag_list Raw messages to use in the metadata.
	 */
	public TV(MetadataTag<?>[] tag_list) { super(tag_list);};
}
