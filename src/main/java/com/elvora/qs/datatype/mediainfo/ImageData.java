package com.elvora.qs.datatype.mediainfo;

/**
 * Represents raw image data.
 * @see com.elvora.qs.datatype.mediainfo.ImageInfo
 */
public final class ImageData extends ImageInfo {
	/**
	 * The raw image data.
	 */
	public final byte[] data = null;

}
