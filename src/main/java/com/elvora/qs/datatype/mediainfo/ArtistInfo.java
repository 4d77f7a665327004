package com.elvora.qs.datatype.mediainfo;

/**
 * Datatype representing a person or persons in the context of the media.
 */
public final class ArtistInfo extends MetadataTag<Object> {
	/**
	 * The name of the person.
	 */
	public final String name = null;

	/**
	 * The role of the person in the context of the media e.g. "director".
	 */
	public final String role = null;

	/**
	 * The representation of this person e.g. actor's thumbnail image.
	 */
	public ImageInfo image = null;

	/**
	 * The only constructor, and protected; it leaves name, role, image and value all null.
	 */
	protected ArtistInfo() { super(null); }



}
