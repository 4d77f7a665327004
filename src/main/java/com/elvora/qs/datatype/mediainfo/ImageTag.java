/*
 * Abstract tag whose value is an ImageInfo; its constructor leaves it null.
 */
package com.elvora.qs.datatype.mediainfo;

public abstract class ImageTag extends MetadataTag<ImageInfo> {
	protected ImageTag() { super(null); }

}
