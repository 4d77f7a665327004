package com.elvora.qs.datatype.mediainfo;

/**
 * Metadata for music.
 * @see com.elvora.qs.datatype.mediainfo.Metadata
 */
public final class Music extends Metadata {
	/**
	 * Has the same effect as super(null): tag_list ends up null.
	 */
	private Music() { super(); };

	/**
	 * Constructs a Music instance from raw messages.
	 * @param tag_list Raw messages to use in the metadata.
	 */
	public Music(MetadataTag<?>[] tag_list) { super(tag_list);};
}
