package com.elvora.qs.datatype.mediainfo;

/**
 * Metadata for movies.
 * @see com.elvora.qs.datatype.mediainfo.Metadata
 */
public final class Movie extends Metadata {
	/**
	 * Leaves tag_list null, for which getMetadata returns null.
	 */
	private Movie() { super(null); };

	/**
	 * Constructs a Movie instance from raw messages.
	 * @param tag_list Raw messages to use in the metadata.
	 */
	public Movie(MetadataTag<?>[] tag_list) { super(tag_list);};
}
