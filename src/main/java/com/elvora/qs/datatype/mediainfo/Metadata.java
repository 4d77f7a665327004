/*
 * Holds an array of MetadataTag objects and finds one by the simple name of its class. When
 * reading JSON, Jackson picks the concrete subclass from the "$type" property. The lookup scans
 * the whole array in order.
 */
package com.elvora.qs.datatype.mediainfo;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elvora.qs.datatype.Base;

/**
 * Datatype representing the metadata parts of the media.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    property = "$type",
    include = JsonTypeInfo.As.PROPERTY
)
@JsonSubTypes({
    // Registering this class itself lets the "QS::MediaInfo::Metadata" id produce a plain
    // Metadata, which is possible because the class is not abstract.
    @JsonSubTypes.Type(value = Metadata.class, name = "QS::MediaInfo::Metadata"),
    @JsonSubTypes.Type(value = TV.class, name = "QS::MediaInfo::TV"),
    @JsonSubTypes.Type(value = Photo.class, name = "QS::MediaInfo::Photo"),
    @JsonSubTypes.Type(value = Movie.class, name = "QS::MediaInfo::Movie"),
    @JsonSubTypes.Type(value = Music.class, name = "QS::MediaInfo::Music"),
    @JsonSubTypes.Type(value = Radio.class, name = "QS::MediaInfo::Radio")
})
public class Metadata extends Base {
	/**
	 * Contains MetadataTag instances.
	 */
	public final MetadataTag<?>[] tag_list;

	// With tag_list left null, getMetadata returns null for every name.
	protected Metadata() { tag_list = null; }

	public Metadata(MetadataTag<?>[] tag_list) { this.tag_list = tag_list;}

	// Compares names with tagName(), the bare class name such as "Title", not the
	// "QS::MediaInfo::Title" type id. If two tags share a name, the earlier one in the array wins.
	public MetadataTag getMetadata(final String tag_name) {

		if(tag_list == null || tag_name == null)
		{
			return null;
		}

		// Every element must be non-null, because tagName() is called on each one.
		for(MetadataTag metadata: tag_list)
		{
			if(metadata.tagName().equals(tag_name))
			{
				return metadata;
			}
		}
		// Reached when nothing matches, including when the array is empty.
		return null;
	}

}
