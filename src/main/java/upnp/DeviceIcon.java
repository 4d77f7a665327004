package upnp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An icon from a UPnP device description's iconList: its mime type, size, colour depth and URL.
 */
public class DeviceIcon {
	private final String mimeType;
	private final int width;
	private final int height;
	private final int depth;
	private final URL url;

	public DeviceIcon(String mimeType, int width, int height, int depth, URL url) {
		this.mimeType = mimeType;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.url = url;
	}

	/**
	 * Fetches the icon from its URL. Null when the icon has no URL or cannot be read or decoded.
	 */
	public Bitmap getBitmap() {
		if (url == null) {
			return null;
		}
		try (InputStream in = url.openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
