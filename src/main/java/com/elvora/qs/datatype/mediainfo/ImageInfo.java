package com.elvora.qs.datatype.mediainfo;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elvora.qs.datatype.Base;

/**
 * Describes and encodes the raw image data.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    property = "$type",
    include = JsonTypeInfo.As.PROPERTY
)
@JsonSubTypes({
    // The "$type" property picks the subclass, so these names must match the ids written for
    // ImageData and ImageURL.
    @JsonSubTypes.Type(value = ImageData.class, name = "QS::MediaInfo::ImageData"),
    @JsonSubTypes.Type(value = ImageURL.class, name = "QS::MediaInfo::ImageURL")
})
public abstract class ImageInfo extends Base {
	/**
	 * Meaning varies depending on subclass.
	 */
	public final Integer width  = null;

	/**
	 * Meaning varies depending on subclass.
	 */
	public final Integer height = null;

	/**
	 * Meaning varies depending on subclass.
	 */
	public final Integer depth = null;

	/**
	 * Media type e.g. image/jpeg.
	 */
	public final String mime_type = null;

	// Protected, so only the subclasses create instances.
	protected ImageInfo() { }

}
