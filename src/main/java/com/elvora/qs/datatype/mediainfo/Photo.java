package com.elvora.qs.datatype.mediainfo;

/**
 * Metadata for photos.
 * @see com.elvora.qs.datatype.mediainfo.Metadata
 */
public final class Photo extends Metadata {
	/**
	 * Passes a null tag_list; getMetadata then returns null for every name.
	 */
	private Photo() { super(null); };

	/**
	 * Constructs a Photo instance from raw messages.
	 * @param tag_list Raw messages to use in the metadata.
	 */
	public Photo(MetadataTag<?>[] tag_list) { super(tag_list);};
}
