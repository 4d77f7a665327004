/*
 * Wraps an OTA payload in an OTA packet tagged with a message type. A status field can be set, and
 * describe turns the message into a one-line hex dump. Both constructors store the given array
 * without copying it and fill every array field with it.
 */
package battery;

import java.util.Locale;

/**
 * otaPayload, Packet.payload and raw all refer to the same array, so a change made through one shows
 * in the others.
 */
public class OtaMessage extends Packet {

	/**
	 * Each constant keeps its one-byte code in a private field, and no accessor for it is declared
	 * in this class.
	 */
	public enum OtaType {
		None(0x00),
		NewImageAnnouncement(0x41),
		PayloadDataRequest(0x42),
		PayloadDataReply(0x43),
		CRCRequestPayload(0x44),
		CRCRequestReply(0x45),
		DownloadComplete(0x4f);

		private byte code = 0;

		OtaType(int code) {
			this.code = (byte) code;
		}
	}

	public OtaType type = OtaType.None;
	public byte[] otaPayload = null;
	public RemoteCommand.ResponseStatus status = RemoteCommand.ResponseStatus.Unknown;

	private byte checksum = 0;
	private short length = 0;
	private byte[] raw;

	public OtaMessage(OtaType type, byte[] payload) {
		// This constructor always uses the AppData opcode; the second one takes the opcode from
		// the caller.
		super(AppType.OTA, OpCode.AppData.getValue());


		this.type = type;
		otaPayload = payload;
		super.payload = payload;

		raw = payload;
	}

	public OtaMessage(OtaType type, byte[] payload, OpCode opcode ) {
		super(AppType.OTA, opcode.getValue());

		this.type = type;
		otaPayload = payload;
		super.payload = payload;

		raw = payload;
	}

	@Override
	public String describe() {
		// Returns null when raw is null, unlike RemoteCommand.describe, which returns an empty
		// string.
		String result = null;
		StringBuilder sb = new StringBuilder();

		if (raw != null) {
			if (otaPayload != null) {
				for (byte b : otaPayload) {
					sb.append(String.format("%02X ", b));
				}
			}

			// Len is the full length of the array, and Status shows Unknown unless the public
			// status field has been assigned.
			result = String.format(Locale.US, "Len:%d, Status:%s, Payload:%s",
					raw.length,
					status.toString(),
					sb.toString());
		}

		return result;
	}
}
