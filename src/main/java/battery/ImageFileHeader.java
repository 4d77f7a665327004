package battery;

import com.elvora.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ImageFileHeader {

	public byte formatVersion = 0;
	public Packet.DataType fileType = Packet.DataType.Firmware;
	public byte[] fileId = new byte[2];
	public byte[] version = new byte[4];
	public int fileSize = 0;
	public byte[] crcBytes = new byte[2];
	public short crc = 0;
	public byte[] reserved = new byte[4];
	public boolean hasPayload = false;

	/**
	 * Reads an 18-byte header: format, type, 2-byte id, 4-byte version, 4-byte little-endian size,
	 * 2 bytes kept as crc, 4 reserved. Null or shorter input leaves every field at its default and
	 * hasPayload false.
	 */
	public ImageFileHeader(byte[] data) {

		if (data != null && data.length >= 18) {

			// Any exception is logged, and fields read before it keep their parsed values.
			try {

				formatVersion = data[0];
				fileType = Packet.DataType.fromValue(data[1]);

				Logger.singleton().debug("--- New Image File Type = " + fileType.toString());

				fileId[0] = data[2];
				fileId[1] = data[3];

				Logger.singleton().debug(
						String.format("--- New Image File ID = %02x - %02x", fileId[0], fileId[1]));

				version[0] = data[4];
				version[1] = data[5];
				version[2] = data[6];
				version[3] = data[7];

				Logger.singleton().debug(
						String.format("--- New Image Version = %d.%d.%d",
								version[0], version[1], (version[3] << 8 & 0xFF00) | version[2]));

				// Little-endian, so bytes 01 02 00 00 give 513.
				fileSize = ByteBuffer.wrap(data, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();

				Logger.singleton().debug("--- New Image File Size = " + fileSize);

				crcBytes[0] = data[12];
				crcBytes[1] = data[13];

				crc = ByteBuffer.wrap(crcBytes, 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();

				reserved[0] = data[14];
				reserved[1] = data[15];
				reserved[2] = data[16];
				reserved[3] = data[17];

				// A zero or negative size counts as no payload.
				if (fileSize > 0) {
					hasPayload = true;
				}

			} catch (Exception ex) {
				Logger.singleton().error(ex.toString());
			}
		}
	}

	/*
	/// <summary>
	/// Builds an OTA info packet with the image id, the version and a zero file size
	/// </summary>
	*/
	public Packet toInfoPacket() {

		byte[] payload = new byte[12];

		payload[0] = this.fileId[0];
		payload[1] = this.fileId[1];
		payload[2] = this.version[0];
		payload[3] = this.version[1];
		payload[4] = this.version[2];
		payload[5] = this.version[3];

		// This packet always announces a size of zero.
		payload[6] = 0; // file size
		payload[7] = 0; // file size
		payload[8] = 0; // file size
		payload[9] = 0; // file size

		payload[10] = 121;
		payload[11] = 0;

		return FragmentHandler.buildOtaBlock(payload);
	}

	/*
	/// <summary>
	/// Builds an OTA info packet with the image id, the version, the file size
	/// and a block count capped at 125
	/// </summary>
	*/
	public Packet toSizedPacket(int size, int blocks) {

		byte[] payload = new byte[12];

		payload[0] = this.fileId[0];
		payload[1] = this.fileId[1];
		payload[2] = this.version[0];
		payload[3] = this.version[1];
		payload[4] = this.version[2];
		payload[5] = this.version[3];

		// Size is written low byte first, matching how the header reads it; e.g. 513 gives 01 02
		// 00 00.
		payload[6] = (byte) (size & 0xFF); // file size
		payload[7] = (byte) (size >>> 8 & 0xFF); // file size
		payload[8] = (byte) (size >>> 16 & 0xFF); // file size
		payload[9] = (byte) (size >>> 24 & 0xFF); // file size

		// Every count above 124 is sent as 125. payload[11] stays zero.
		if (blocks > 124) {
			payload[10] = 125;
		} else {
			payload[10] = (byte) blocks;
		}

		return FragmentHandler.buildOtaBlock(payload);
	}

	/*
	/// <summary>
	/// Builds a short OTA packet with the image id and the version
	/// </summary>
	*/
	public Packet toShortPacket() {

		// Seven bytes, with the last one zero, sent through buildOta rather than buildOtaBlock.
		byte[] payload = new byte[7];

		payload[0] = this.fileId[0];
		payload[1] = this.fileId[1];
		payload[2] = this.version[0];
		payload[3] = this.version[1];
		payload[4] = this.version[2];
		payload[5] = this.version[3];
		payload[6] = 0;

		return FragmentHandler.buildOta(payload);
	}
}
