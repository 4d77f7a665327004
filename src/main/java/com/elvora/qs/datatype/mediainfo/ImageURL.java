package com.elvora.qs.datatype.mediainfo;

/**
 * Represents image data as a URL
 *
 * @see com.elvora.qs.datatype.mediainfo.ImageInfo
 */
public final class ImageURL extends ImageInfo {
	/**
	 * The image URL.
	 */
	public final String url = null;

}
